package com.valretix.listener;

/**
 * Told when a config request has ended, with the first requested block id or "".
 */
public interface AdConfigRequestListener {

    void onFinished(String requestBlockId);
}
