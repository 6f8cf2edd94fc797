/*
 * On the UI executor, reshapes a consume response into a one-element JSONArray holding type,
 * success and product_id, and passes it to onSuccess. Failed requests go to onError.
 */
package com.garvevio.payment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConsumePurchaseResponseTask implements Runnable {
    private ConsumePurchaseAction owner;
    private HttpResponse response;
    private PaymentCallback callback;

    ConsumePurchaseResponseTask(ConsumePurchaseAction consumePurchaseAction, HttpResponse response, PaymentCallback callback) {
        this.owner = consumePurchaseAction;
        this.response = response;
        this.callback = callback;
    }

    public final void run() {
        this.response.type = "action_purchases_consume";
        if (this.response.isSuccess()) {
            JSONArray data = new JSONArray();
            try {
                JSONObject json = new JSONObject(this.response.responseBody);
                // The opt getters fall back to false and to an empty string when a field is
                // missing, so a body of {} yields success false and an empty product_id.
                boolean success = json.optBoolean("success");
                String productId = json.optString("product_id");
                JSONObject result = new JSONObject();
                result.put("type", "action_purchases_consume");
                result.put("success", success);
                result.put("product_id", productId);
                data.put(result);
            } catch (JSONException e) {
                // On a parse error the array stays empty, and onSuccess still runs with it.
                e.printStackTrace();
            }
            this.callback.onSuccess(data);
        } else {
            this.callback.onError(this.response);
        }
    }
}
