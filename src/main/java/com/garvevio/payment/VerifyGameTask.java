/*
 * Background step for VerifyGameAction: calls the owner's send with the prepared request and
 * callback, off the calling thread.
 */
package com.garvevio.payment;

final class VerifyGameTask implements Runnable {
    private VerifyGameAction owner;
    private HttpRequest request;
    private PaymentCallback callback;

    VerifyGameTask(VerifyGameAction verifyGameAction, HttpRequest request, PaymentCallback callback) {
        this.owner = verifyGameAction;
        this.request = request;
        this.callback = callback;
    }

    public final void run() {
        this.owner.send(this.request, this.callback);
    }
}
