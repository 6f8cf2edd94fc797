/*
 * Background step for CheckTokenAction: calls the owner's send with the prepared request and
 * callback, off the calling thread.
 */
package com.garvevio.payment;

final class CheckTokenTask implements Runnable {
    private CheckTokenAction owner;
    private HttpRequest request;
    private PaymentCallback callback;

    CheckTokenTask(CheckTokenAction checkTokenAction, HttpRequest request, PaymentCallback callback) {
        this.owner = checkTokenAction;
        this.request = request;
        this.callback = callback;
    }

    public final void run() {
        this.owner.send(this.request, this.callback);
    }
}
