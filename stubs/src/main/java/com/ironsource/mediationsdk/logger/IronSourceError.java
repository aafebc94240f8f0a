/** Stand-in for the IronSource SDK: a plain simulated ad network, so the adapter runs. Nothing is fetched. */
package com.ironsource.mediationsdk.logger;

/** A failed load or show: 1 not initialised, 2 nothing to show. */
public class IronSourceError {
    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
