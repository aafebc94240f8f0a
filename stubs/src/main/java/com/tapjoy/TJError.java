/** Stand-in for the Tapjoy SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.tapjoy;

/** Why a request failed: 1 not connected or no placement name. */
public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
