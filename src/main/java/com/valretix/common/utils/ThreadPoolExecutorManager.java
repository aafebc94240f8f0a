package com.valretix.common.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker pools: one for video SDK work, one for network requests and downloads.
 */
public class ThreadPoolExecutorManager {
    private static ThreadPoolExecutorManager sInstance;
    private final ThreadPoolExecutor mVideoExecutor = create(2, "ValretixAds-video");
    private final ThreadPoolExecutor mNetExecutor = create(4, "ValretixAds-net");

    private ThreadPoolExecutorManager() {
    }

    public static synchronized ThreadPoolExecutorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolExecutorManager();
        }
        return sInstance;
    }

    public ThreadPoolExecutor getVideoExecutor() {
        return mVideoExecutor;
    }

    public ThreadPoolExecutor getNetExecutor() {
        return mNetExecutor;
    }

    /**
     * Daemon threads, so an idle pool never keeps the process alive.
     */
    private static ThreadPoolExecutor create(int size, final String name) {
        return new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
