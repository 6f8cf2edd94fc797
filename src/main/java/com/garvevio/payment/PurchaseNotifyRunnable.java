/*
 * Background task that forwards the prepared purchase notification and its callback to the owner's
 * send.
 */
package com.garvevio.payment;

final class PurchaseNotifyRunnable implements Runnable {
  private PurchaseNotifyRequest owner;
  private HttpRequest request;
  private PaymentCallback callback;

  PurchaseNotifyRunnable(PurchaseNotifyRequest owner,
      HttpRequest request,
      PaymentCallback callback) {
    this.owner = owner;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final void run() {
    owner.send(request, callback);
  }
}
