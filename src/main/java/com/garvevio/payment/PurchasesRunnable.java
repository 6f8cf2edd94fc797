/*
 * Background task that hands the prepared purchases request and callback to the owner's send.
 */
package com.garvevio.payment;

final class PurchasesRunnable implements Runnable {
  private PurchasesRequest owner;
  private HttpRequest request;
  private PaymentCallback callback;

  PurchasesRunnable(PurchasesRequest owner, HttpRequest request, PaymentCallback callback) {
    this.owner = owner;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final void run() {
    owner.send(request, callback);
  }
}
