/*
 * Passes String.valueOf of the result to the RequestListener, so a null result arrives as "null".
 * Errors go to onError as the response's JSON.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.RequestListener;

final class StringRequestCallback implements PaymentCallback {
    private RequestListener listener;
    private GarveVioSDK sdk;

    StringRequestCallback(GarveVioSDK sdk, RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(HttpResponse error) {
        this.listener.onError(error.toJson());
    }

    @Override
    public final void onSuccess(Object value) {
        this.listener.onSuccess(String.valueOf(value));
    }
}
