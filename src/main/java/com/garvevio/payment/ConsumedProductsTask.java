/*
 * Background step for ConsumedProductsAction: passes the prepared request and callback to the
 * owner's send, so the network call runs off the caller's thread.
 */
package com.garvevio.payment;

final class ConsumedProductsTask implements Runnable {
    private ConsumedProductsAction owner;
    private HttpRequest request;
    private PaymentCallback callback;

    ConsumedProductsTask(ConsumedProductsAction consumedProductsAction, HttpRequest request, PaymentCallback callback) {
        this.owner = consumedProductsAction;
        this.request = request;
        this.callback = callback;
    }

    public final void run() {
        this.owner.send(this.request, this.callback);
    }
}
