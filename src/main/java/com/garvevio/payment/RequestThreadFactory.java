package com.garvevio.payment;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the request pool's threads in order of creation.
 */
final class RequestThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "GarveVioRequest #" + count.getAndIncrement());
    }
}
