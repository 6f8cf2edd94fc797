package com.garvevio.payment.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for Android: one that runs on the main thread, and a pool for background work.
 */
public final class AndroidExecutors {
    private AndroidExecutors() {
    }

    public static Executor uiThread() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public static ExecutorService newCachedThreadPool() {
        return Executors.newCachedThreadPool();
    }
}
