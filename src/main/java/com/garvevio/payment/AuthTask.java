/*
 * Background step of the auth flow: passes the prepared request and callback to the owning
 * AuthAction's send, so the network call runs off the caller's thread.
 */
package com.garvevio.payment;

final class AuthTask implements Runnable {
    private AuthAction owner;
    private HttpRequest request;
    private PaymentCallback callback;

    AuthTask(AuthAction authAction, HttpRequest request, PaymentCallback callback) {
        this.owner = authAction;
        this.request = request;
        this.callback = callback;
    }

    public final void run() {
        this.owner.send(this.request, this.callback);
    }
}
