/*
 * Reports a Purchase to the server as a signed POST to api/google/notify carrying order id,
 * product id, token, state and time. The request goes through PurchaseNotifyRunnable on the
 * background executor. PurchaseNotifyResponseTask then delivers the server's success flag on the
 * UI executor.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.model.Purchase;

import java.util.HashMap;
import java.util.Map;

class PurchaseNotifyRequest extends BaseRequest {
  static final String TAG = "bk";
  private Purchase purchase;

  private PurchaseNotifyRequest(Purchase purchase) {
    this.purchase = purchase;
  }

  //处理返回结果
  @Override
  protected final Object handleResponse(HttpResponse response,
      PaymentCallback callback) {
    PaymentExecutors.getUiExecutor().execute(
        new PurchaseNotifyResponseTask(this, response, callback));
    return response;
  }

  //返回购买确认请求的Action名称
  @Override
  protected final String getActionName() {
    // PurchasesRequest returns the same name, so responses from both requests carry the same type.
    return "action_purchases";
  }

  //重写父类execute方法，提交购买确认
  @Override
  public final void execute(PaymentCallback callback) {
    //构建提交购买确认的post body
    Map postBody = new HashMap();
    postBody.put("order_id", purchase.getQooOrderId());
    postBody.put("product_id", purchase.getProductId());
    postBody.put("token", purchase.getToken());
    // When ApacheHttpClient sends this POST, null values are left out of the form and the others
    // are sent as their String.valueOf text.
    postBody.put("purchase_state", purchase.getPurchaseState());
    postBody.put("purchase_time", purchase.getPurchaseTime());

    //构建完整的URL请求路径
    String url = PaymentUtils.buildApiUrl("api/google/notify");
    //创建Request
    HttpRequest httpRequest = new RequestBuilder()
        .url(url)
        .method(HttpMethod.POST)
        .sign(postBody)
        .build();
    //向后台发送请求
    PaymentExecutors.getBackgroundExecutor().execute(
        new PurchaseNotifyRunnable(this, httpRequest, callback));
  }
}
