/*
 * Fetches purchased records with a GET to server/purchasedRecords whose sign() gets null. The
 * request goes through PurchasedRecordsRunnable, and PurchasedRecordsResponseTask passes the raw
 * body on.
 */
package com.garvevio.payment;

/*
 * 请求购买记录的请求对象
 */
public class PurchasedRecordsRequest extends BaseRequest {

  //处理返回结果
  @Override
  protected final Object handleResponse(HttpResponse response, PaymentCallback callback) {
    PaymentExecutors.getUiExecutor().execute(new PurchasedRecordsResponseTask(this, response, callback));
    return response;
  }

  //返回请求购买记录请求的Action名称
  @Override
  public final String getActionName() {
    return "action_purchased_records";
  }

  @Override
  public final void execute(PaymentCallback callback) {
    //创建Request
    String url = PaymentUtils.buildApiUrl("server/purchasedRecords");
    // No token or other parameter is added, unlike ProductsRequest.
    HttpRequest httpRequest = new RequestBuilder()
        .url(url)
        .method(HttpMethod.GET)
        .sign(null)
        .build();
    //向后台发送请求
    PaymentExecutors.getBackgroundExecutor().execute(new PurchasedRecordsRunnable(this, httpRequest, callback));
  }
}
