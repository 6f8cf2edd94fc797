/*
 * On the UI executor, tags the response with get_products and passes the raw body string to
 * onSuccess, or the response to onError when isSuccess is false.
 */
package com.garvevio.payment;

final class ProductsResponseTask implements Runnable {
  private ProductsRequest owner;
  private HttpResponse response;
  private PaymentCallback callback;

  ProductsResponseTask(ProductsRequest owner, HttpResponse response, PaymentCallback callback) {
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
