package com.garvevio.payment;

import android.text.TextUtils;

import com.garvevio.payment.common.model.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PurchasesRequest extends BaseRequest {

  /**
   * Returns the entry whose token equals token, or null when none does. Entries that are not
   * objects are skipped, and every result is marked successful.
   */
  public static Purchase parsePurchase(JSONArray purchases, String token) {
    if (purchases == null) return null;
    Purchase purchase = null;
    for (int i = 0; i < purchases.length(); i++) {
      try {
        JSONObject jsonObject = purchases.getJSONObject(i);
        purchase = new Purchase();
        purchase.setSuccess(true);
        purchase.setId(jsonObject.optString("purchase_id"));
        purchase.setProductId(jsonObject.optString("product_id"));
        purchase.setToken(jsonObject.optString("token"));
        if (TextUtils.equals(purchase.getToken(), token)) {
          return purchase;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  //处理返回结果
  @Override
  protected final Object handleResponse(HttpResponse response, PaymentCallback callback) {
    PaymentExecutors.getUiExecutor().execute(
        new PurchasesResponseTask(this, response, callback));
    return response;
  }

  //返回请求购买记录请求的Action名称
  @Override
  public final String getActionName() {
    // PurchaseNotifyRequest returns the same string, so both are added to and removed from the
    // GarveVioSDK task list under one name.
    return "action_purchases";
  }

  /**
   * GET on the purchases path, with no token or parameters added here.
   */
  @Override
  public final void execute(final PaymentCallback callback) {
    //创建Request
    String url = PaymentUtils.buildApiUrl("api/purchases");
    HttpRequest httpRequest = new RequestBuilder()
        .url(url)
        .method(HttpMethod.GET)
        .sign(null)
        .build();
    //向后台发送请求
    PaymentExecutors.getBackgroundExecutor().execute(
        new PurchasesRunnable(this, httpRequest, callback));
  }
}
