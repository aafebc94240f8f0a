/** Stand-in for the CentrixLink SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {
    void centrixLinkAdPlayability(boolean playability);

    void centrixLinkVideoADWillShow(Map statusInfo);

    void centrixLinkVideoADDidShow(Map statusInfo);

    void centrixLinkVideoADClose(Map statusInfo);

    void centrixLinkVideoADShowFail(Map statusInfo);

    void centrixLinkVideoADAction(Map statusInfo);
}
