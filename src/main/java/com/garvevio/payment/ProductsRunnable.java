/*
 * Background task that forwards the prepared product request and its callback to the owner's send.
 */
package com.garvevio.payment;

final class ProductsRunnable implements Runnable {
  private ProductsRequest owner;
  private HttpRequest request;
  private PaymentCallback callback;

  ProductsRunnable(ProductsRequest owner, HttpRequest request, PaymentCallback callback) {
    this.owner = owner;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final void run() {
    owner.send(request, callback);
  }
}
