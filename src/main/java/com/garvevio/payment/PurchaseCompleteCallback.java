/*
 * Adds the purchased items, delivered as a JSONArray, to the SDK through
 * GarveVioSDK.get().addPurchase, then passes the array's text to sdk.listener. Errors are
 * converted with toGarveVioError. With no listener set, the purchase is only recorded.
 */
package com.garvevio.payment;

import org.json.JSONArray;

final class PurchaseCompleteCallback implements PaymentCallback {
    private GarveVioSDK sdk;

    PurchaseCompleteCallback(GarveVioSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onError(HttpResponse error) {
        if (this.sdk.listener != null) {
            this.sdk.listener.onError(error.toGarveVioError());
        }
    }

    @Override
    public final void onSuccess(Object value) {
        JSONArray data = (JSONArray) value;
        GarveVioSDK.get().addPurchase(data);
        if (this.sdk.listener != null) {
            this.sdk.listener.onComplete(data.toString());
        }
    }
}
