/*
 * Wraps the held Apache HttpUriRequest in a Runnable, so that aborting it can be scheduled or run
 * on another thread.
 */
package com.garvevio.payment;

import org.apache.http.client.methods.HttpUriRequest;

final class RequestAbortTask implements Runnable {
    private HttpUriRequest request;

    RequestAbortTask(HttpUriRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        this.request.abort();
    }
}
