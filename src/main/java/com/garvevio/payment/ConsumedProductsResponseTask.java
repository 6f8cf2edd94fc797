/*
 * Turns the consumed-purchases response into a JSONArray on the UI executor. Each element of the
 * body's array becomes an object holding type, token, product_id, purchase_id and the current
 * user's id, and the result goes to onSuccess. Failed requests go to onError.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.model.AuthInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConsumedProductsResponseTask implements Runnable {
    private ConsumedProductsAction owner;
    private HttpResponse response;
    private PaymentCallback callback;

    ConsumedProductsResponseTask(ConsumedProductsAction consumedProductsAction, HttpResponse response, PaymentCallback callback) {
        this.owner = consumedProductsAction;
        this.response = response;
        this.callback = callback;
    }

    public final void run() {
        this.response.type = "action_consumed_products";
        if (this.response.isSuccess()) {
            JSONArray data = new JSONArray();
            try {
                AuthInfo authInfo = GarveVioSDK.get().authInfo();
                // Stays null when the SDK has no auth info. JSONObject.put with a null value
                // removes the key, so user_id is then absent from every element.
                String userId = null;
                if (authInfo != null) {
                    userId = authInfo.getUserId();
                }
                JSONArray purchases = new JSONArray(this.response.responseBody);
                // Example: a body holding two purchases yields two objects in the same order. A
                // missing id, productId or token becomes an empty string through optString.
                for (int i = 0; i < purchases.length(); i++) {
                    JSONObject item = purchases.getJSONObject(i);
                    String purchaseId = item.optString("id");
                    String productId = item.optString("productId");
                    String token = item.optString("token");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "action_consumed_products");
                    jsonObject.put("token", token);
                    jsonObject.put("product_id", productId);
                    jsonObject.put("user_id", userId);
                    jsonObject.put("purchase_id", purchaseId);
                    data.put(jsonObject);
                }
            } catch (JSONException e) {
                // If parsing stops partway, the objects built so far are kept and are still passed
                // to onSuccess.
                e.printStackTrace();
            }
            this.callback.onSuccess(data);
        } else {
            this.callback.onError(this.response);
        }
    }
}
