package com.jalnotra.web.listener;

/**
 * The callback a web ad reports to; it declares no methods yet.
 */
public interface AdCallback {
}
