/*
 * On the UI executor, reads the success field from the JSON body and reports it through onSuccess;
 * an unsuccessful HTTP response goes to onError instead.
 */
package com.garvevio.payment;

import android.util.Log;

import org.json.JSONObject;

final class PurchaseNotifyResponseTask implements Runnable {

  private PurchaseNotifyRequest owner;
  private HttpResponse response;
  private PaymentCallback callback;

  PurchaseNotifyResponseTask(PurchaseNotifyRequest owner,
      HttpResponse response,
      PaymentCallback callback) {
    this.owner = owner;
    this.response = response;
    this.callback = callback;
  }

  @Override
  public final void run() {
    response.type = owner.getActionName();
    if (response.isSuccess()) {
      // A body that is not a JSON object, or has no success field, leaves false and still calls
      // onSuccess(false); {"success":true} gives true.
      boolean pushSuccess = false;
      try {
        JSONObject jsonObject = new JSONObject(response.responseBody);
        pushSuccess = jsonObject.optBoolean("success");
      } catch (Exception e) {
        if (GarveVioSDK.isDebug()) Log.e(PurchaseNotifyRequest.TAG, "parse push purchases data error:" + e);
      }
      callback.onSuccess(pushSuccess);
    } else {
      callback.onError(response);
    }
  }
}
