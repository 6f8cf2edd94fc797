/*
 * Scheduled by bindUserId; once the SDK is initialized, it asks the fragment to request user info
 * when the shared auth info is missing or invalid.
 */
package com.garvevio.payment;

final class TokenValidationTask implements Runnable {

    private PaymentFragment owner;

    TokenValidationTask(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (GarveVioSDK.isInitialized()) {
            if (PaymentFragment.authInfo == null || !PaymentFragment.authInfo.isValid())
                owner.requestUserInfo();
        }
    }
}
