/*
 * When its request succeeds and sdk.authInfo is valid, retries getProducts with the same listener.
 * Otherwise it treats the value as an HttpResponse and reports it as an error, so both failure
 * paths end in listener.onError.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.RequestListener;

final class ProductsRequestCallback implements PaymentCallback {
    private RequestListener listener;
    private GarveVioSDK sdk;

    ProductsRequestCallback(GarveVioSDK sdk, RequestListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public final void onError(HttpResponse error) {
        this.listener.onError(error.toJson());
    }

    @Override
    public final void onSuccess(Object value) {
        if (sdk.authInfo.isValid()) {
            sdk.getProducts(listener);
        } else {
            // Assumes the value is an HttpResponse here; any other type throws ClassCastException.
            HttpResponse error = (HttpResponse) value;
            this.listener.onError(error.toJson());
        }
    }
}
