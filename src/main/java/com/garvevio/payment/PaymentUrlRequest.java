/*
 * Requests a payment URL: execute adds the current auth token to the given address, builds a
 * signed GET and queues PaymentUrlRunnable on the background executor. handleResponse then queues
 * PaymentUrlResponseTask on the UI executor.
 */
package com.garvevio.payment;

import android.util.Log;

import com.garvevio.payment.common.model.AuthInfo;

import java.util.HashMap;
import java.util.Map;

/*
 * 请求支付URL
 */
class PaymentUrlRequest extends BaseRequest {
  private String url;

  public PaymentUrlRequest(String url) {
    this.url = url;
  }

  //处理返回结果
  @Override
  protected final Object handleResponse(HttpResponse response,
      PaymentCallback callback) {
    PaymentExecutors.getUiExecutor().execute(
        new PaymentUrlResponseTask(this, response, callback));
    return response;
  }

  //返回获取token支付url请求Action名称
  @Override
  protected final String getActionName() {
    return "action_payment_url";
  }

  private static final String TAG = "ay";

  @Override
  public final void execute(PaymentCallback callback) {
    // authInfo is used without a null check, so execute requires an authenticated SDK.
    AuthInfo authInfo = GarveVioSDK.get().authInfo();
    Map params = new HashMap<String, Object>();
    params.put("token", authInfo.getToken());
    // The same token map feeds both the URL and sign().
    String url = AuthManager.buildUrl(this.url, params);
    if (GarveVioSDK.isDebug()) Log.d(TAG, "paymentUrl:" + url);

    //创建Request
    HttpRequest httpRequest = new RequestBuilder()
        .url(url)
        .method(HttpMethod.GET)
        .sign(params)
        .build();
    //向后台发送请求
    PaymentExecutors.getBackgroundExecutor().execute(
        new PaymentUrlRunnable(this, httpRequest, callback));
  }
}
