/*
 * Shared executors for the request flow: actions run network work on the cached background pool
 * and deliver results through the UI executor. The background pool comes from AndroidExecutors
 * when the java.runtime.name property mentions android, and from the plain JDK factory otherwise.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.AndroidExecutors;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class PaymentExecutors {
    private static final Executor uiExecutor = AndroidExecutors.uiThread();
    private static final ExecutorService backgroundExecutor = !isAndroidRuntime()
            ? Executors.newCachedThreadPool() : AndroidExecutors.newCachedThreadPool();
    private static ScheduledExecutorService scheduledExecutor;
    private static final Object lock = new Object();

    PaymentExecutors() {
    }

    /**
     * Created lazily on the first call while holding lock, so concurrent callers all get the same
     * single-thread scheduler.
     */
    static ScheduledExecutorService getScheduledExecutor() {
        synchronized(lock) {
            if(scheduledExecutor == null) {
                scheduledExecutor = Executors.newScheduledThreadPool(1);
            }

            return scheduledExecutor;
        }
    }

    public static Executor getUiExecutor() {
        return uiExecutor;
    }

    public static Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    private static boolean isAndroidRuntime() {
        String javaRuntimeName = System.getProperty("java.runtime.name");
        // A missing property counts as not Android.
        return javaRuntimeName == null?false:javaRuntimeName.toLowerCase(Locale.US).contains("android");
    }
}
