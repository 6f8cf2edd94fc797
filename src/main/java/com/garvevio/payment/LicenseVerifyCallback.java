/*
 * Last step of the license check. It fills the CallbackResult from handleResponse with code 1 and
 * "allow" when the server says the app was purchased, and with code 3 and "no purchased"
 * otherwise, then calls the verifier's callback. HTTP errors go to onError as JSON.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.model.CallbackResult;
import com.garvevio.payment.common.model.VerifyResponse;
import com.garvevio.payment.util.Logger;

final class LicenseVerifyCallback implements PaymentCallback {
    private CallbackResult result;
    private LicenseVerifier verifier;

    LicenseVerifyCallback(LicenseVerifier verifier, CallbackResult result) {
        this.verifier = verifier;
        this.result = result;
    }

    @Override
    public final void onError(HttpResponse error) {
        this.verifier.callback.onError(error.toJson());
    }

    @Override
    public final void onSuccess(Object value) {
        // Assumes the action delivers a VerifyResponse; any other type throws ClassCastException.
        if (((VerifyResponse) value).purchased) {
            this.result.code = 1;
            this.result.msg = "allow";
            this.verifier.callback.allow(this.result);
            Logger.logInfo("allow");
            return;
        }
        this.result.code = 3;
        this.result.msg = "no purchased";
        this.verifier.callback.disAllow(this.result);
        Logger.logInfo(this.result.msg);
    }
}
