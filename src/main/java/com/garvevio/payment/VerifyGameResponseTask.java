/*
 * Turns a verify_game response into a VerifyResponse on the UI executor and delivers it through
 * onSuccess. A failed request, or a body that fails to parse, goes to onError instead.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.model.VerifyResponse;

import org.json.JSONException;

final class VerifyGameResponseTask implements Runnable {
    private VerifyGameAction owner;
    private HttpResponse response;
    private PaymentCallback callback;

    VerifyGameResponseTask(VerifyGameAction verifyGameAction, HttpResponse response, PaymentCallback callback) {
        this.owner = verifyGameAction;
        this.response = response;
        this.callback = callback;
    }

    public final void run() {
        this.response.type = "verify_game";
        if (this.response.isSuccess()) {
            try {
                VerifyResponse verifyResponse = VerifyResponse.parse(this.response.responseBody);
                this.callback.onSuccess(verifyResponse);
                // Returning here stops the shared onError call below from also running.
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                // The parse error text is stored on the response, so the onError receiver can see
                // why parsing failed.
                this.response.errorMsg = e.getMessage();
            }
        }
        this.callback.onError(this.response);
    }
}
