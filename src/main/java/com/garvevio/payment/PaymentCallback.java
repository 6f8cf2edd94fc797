/*
 * Result handler for requests: onSuccess receives an object whose type depends on the action, and
 * onError receives the failed HttpResponse.
 */
package com.garvevio.payment;

public interface PaymentCallback {
    void onSuccess(Object object);

    void onError(HttpResponse response);
}
