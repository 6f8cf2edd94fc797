/*
 * Forwards the verify broadcast's "result" text and "code" extra to
 * LicenseVerifier.handleResponse. A missing code reads as 0, so the token in the result then
 * decides the outcome.
 */
package com.garvevio.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvevio.payment.util.Logger;

final class LicenseResultReceiver extends BroadcastReceiver {
    private LicenseVerifier verifier;

    LicenseResultReceiver(LicenseVerifier licenseVerifier) {
        this.verifier = licenseVerifier;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String result = intent.getStringExtra("result");
        int code = intent.getIntExtra("code", 0);
        Logger.logDebugWithTag("GarveVioVerify", result);
        this.verifier.handleResponse(code, result);
    }
}
