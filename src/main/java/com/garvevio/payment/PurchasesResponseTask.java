/*
 * On the UI executor, rebuilds a successful JSON array of purchases into a new array keyed type,
 * token, product_id, user_id and purchase_id. It adds the current user id to each entry and passes
 * the result to onSuccess. Unsuccessful responses go to onError.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.model.AuthInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PurchasesResponseTask implements Runnable {
  private PurchasesRequest owner;
  private HttpResponse response;
  private PaymentCallback callback;

  PurchasesResponseTask(PurchasesRequest owner, HttpResponse response, PaymentCallback callback) {
    this.owner = owner;
    this.response = response;
    this.callback = callback;
  }

  @Override
  public final void run() {
    response.type = owner.getActionName();
    if (response.isSuccess()) {
      // A JSONException stops the loop, but onSuccess still runs with the entries built so far; a
      // non-array body gives an empty array, and a non-object at index 2 keeps entries 0 and 1.
      JSONArray purchases = new JSONArray();
      try {
        String userId = null;
        AuthInfo authInfo = GarveVioSDK.get().authInfo();
        if (authInfo != null) userId = authInfo.getUserId();
        JSONArray jsonArray = new JSONArray(response.responseBody);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          // Server keys id and productId become purchase_id and product_id, the keys
          // PurchasesRequest.parsePurchase reads.
          String orderId = jsonObject.optString("id");
          String productId = jsonObject.optString("productId");
          String token = jsonObject.optString("token");
          JSONObject purchase = new JSONObject();
          purchase.put("type", owner.getActionName());
          purchase.put("token", token);
          purchase.put("product_id", productId);
          // userId is null without AuthInfo, and JSONObject.put with null removes the key, so
          // those entries have no user_id.
          purchase.put("user_id", userId);
          purchase.put("purchase_id", orderId);
          purchases.put(purchase);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      callback.onSuccess(purchases);
    } else {
      callback.onError(response);
    }
  }
}
