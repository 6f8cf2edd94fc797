/*
 * A Runnable that, when run, starts a purchases request whose result goes to an AuthPrefsCallback
 * built from this task.
 */
package com.garvevio.payment;

final class PurchaseLoadTask implements Runnable {

    final PaymentFragment owner;

    PurchaseLoadTask(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        new PurchasesRequest().execute(new AuthPrefsCallback(this));
    }
}
