/** Stand-in for the AdColony SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.adcolony.sdk;

/** Dialog options of a request; the simulated ads show no dialogs either way. */
public class AdColonyAdOptions {

    private boolean mConfirmationDialog;
    private boolean mResultsDialog;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        mConfirmationDialog = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        mResultsDialog = enable;
        return this;
    }
}
