/*
 * On the UI executor, tags the response with action_purchased_records and passes the raw body to
 * onSuccess, or the response itself to onError.
 */
package com.garvevio.payment;

final class PurchasedRecordsResponseTask implements Runnable {
  private PurchasedRecordsRequest owner;
  private HttpResponse response;
  private PaymentCallback callback;

  PurchasedRecordsResponseTask(PurchasedRecordsRequest owner, HttpResponse response, PaymentCallback callback) {
    this.owner = owner;
    this.response = response;
    this.callback = callback;
  }

  @Override
  public final void run() {
    //设置返回结果属于哪个Action
    response.type = owner.getActionName();
    if (response.isSuccess()) {//判断是否返回成功
      callback.onSuccess(response.responseBody);
    } else {
      callback.onError(response);
    }
  }
}
