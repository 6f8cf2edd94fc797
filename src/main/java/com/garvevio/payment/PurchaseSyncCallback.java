/*
 * Hands the result's string form to the listener, after trying to parse it as a JSONArray and add
 * it as purchases. Text that is not an array, such as "{}", only prints the parse error; the
 * listener still gets the raw text. An input of "[]" adds an empty array. Errors reach onError as
 * JSON.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;

final class PurchaseSyncCallback implements PaymentCallback {
    private RequestListener listener;
    private GarveVioSDK sdk;

    PurchaseSyncCallback(GarveVioSDK sdk, RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(HttpResponse error) {
        this.listener.onError(error.toJson());
    }

    @Override
    public final void onSuccess(Object value) {
        try {
            GarveVioSDK.get().addPurchase(new JSONArray(String.valueOf(value)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.listener.onSuccess(String.valueOf(value));
    }
}
