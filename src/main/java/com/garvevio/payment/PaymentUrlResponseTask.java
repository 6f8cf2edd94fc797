/*
 * On the UI executor, tags the response with the action name and passes the raw body to onSuccess
 * as the payment URL, or the whole response to onError.
 */
package com.garvevio.payment;

final class PaymentUrlResponseTask implements Runnable {
  private PaymentUrlRequest owner;
  private HttpResponse response;
  private PaymentCallback callback;

  PaymentUrlResponseTask(PaymentUrlRequest owner,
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
      String url = response.responseBody;
      callback.onSuccess(url);
    } else {
      callback.onError(response);
    }
  }
}
