package com.valretix;

/**
 * Error kinds handed to the listeners with a failure.
 */
public enum ValretixAdsError {
    INTERNAL_ERROR,
    SHOW_ERROR
}
