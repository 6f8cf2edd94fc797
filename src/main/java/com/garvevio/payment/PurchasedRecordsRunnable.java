/*
 * Background task that hands the prepared records request and callback to the owner's send.
 */
package com.garvevio.payment;

final class PurchasedRecordsRunnable implements Runnable {
  private PurchasedRecordsRequest owner;
  private HttpRequest request;
  private PaymentCallback callback;

  PurchasedRecordsRunnable(PurchasedRecordsRequest owner, HttpRequest request, PaymentCallback callback) {
    this.owner = owner;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final void run() {
    owner.send(request, callback);
  }
}
