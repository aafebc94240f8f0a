package com.valretix.platform.nativead;

/**
 * A native platform, one instance per block. Status codes: 0 idle, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BaseNativePlatform {

    public abstract int getStatusCode(String blockId);
}
