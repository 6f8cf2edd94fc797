/*
 * Scheduled task that calls the owner's sendWithRetry again, with the next attempt index and
 * double the previous delay.
 */
package com.garvevio.payment;

final class RetryRunnable implements Runnable {
  private BaseRequest owner;
  private HttpClient client;
  private HttpRequest request;
  private int varDelayIndex;
  private long varDelay;
  private PaymentCallback callback;

  RetryRunnable(BaseRequest owner,
      HttpClient client, HttpRequest request, int varDelayIndex, long varDelay,
      PaymentCallback callback) {
    this.owner = owner;
    this.client = client;
    this.request = request;
    this.varDelayIndex = varDelayIndex;
    this.varDelay = varDelay;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The left shift doubles the delay, e.g. a delay of 500 at index 0 becomes 1000 at index 1.
    this.owner.sendWithRetry(client, request, varDelayIndex + 1, varDelay << 1, callback);
  }
}
