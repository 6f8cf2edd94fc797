/*
 * Background step for ConsumePurchaseAction: passes the prepared request and callback to the
 * owner's send, so the network call runs off the caller's thread.
 */
package com.garvevio.payment;

final class ConsumePurchaseTask implements Runnable {
    private ConsumePurchaseAction owner;
    private HttpRequest request;
    private PaymentCallback callback;

    ConsumePurchaseTask(ConsumePurchaseAction consumePurchaseAction, HttpRequest request, PaymentCallback callback) {
        this.owner = consumePurchaseAction;
        this.request = request;
        this.callback = callback;
    }

    public final void run() {
        this.owner.send(this.request, this.callback);
    }
}
