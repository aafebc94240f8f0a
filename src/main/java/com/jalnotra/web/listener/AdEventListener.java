package com.jalnotra.web.listener;

/**
 * The listener for a web ad's page events; it declares no methods yet.
 */
public interface AdEventListener {
}
