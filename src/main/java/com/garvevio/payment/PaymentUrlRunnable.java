/*
 * Background task that only calls the owner's send with the prepared request and callback, so send
 * runs on this thread.
 */
package com.garvevio.payment;

final class PaymentUrlRunnable implements Runnable {
  private PaymentUrlRequest owner;
  private HttpRequest request;
  private PaymentCallback callback;

  PaymentUrlRunnable(PaymentUrlRequest owner, HttpRequest request,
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
