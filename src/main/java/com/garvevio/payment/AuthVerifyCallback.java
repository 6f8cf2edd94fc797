/*
 * Finishes the token check started by AuthResultReceiver. A valid response binds the user id,
 * reports the raw client JSON and caches it under "json" in "BOSSGA_DATA", the same entry that
 * AuthManager.authorize reads when the cache is allowed. An invalid response or an HTTP error
 * reports onUnauthorized with a VerifyResponse JSON. Every path ends by broadcasting the login
 * action.
 */
package com.garvevio.payment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvevio.payment.common.model.VerifyResponse;

import java.util.Map;

final class AuthVerifyCallback implements PaymentCallback {
    private AuthResultReceiver receiver;
    private String rawJson;
    private Map<String, Object> params;

    AuthVerifyCallback(AuthResultReceiver receiver, Map<String, Object> params, String json) {
        this.receiver = receiver;
        this.params = params;
        this.rawJson = json;
    }

    @Override
    public final void onError(HttpResponse error) {
        VerifyResponse response = new VerifyResponse();
        response.code = error.code;
        response.msg = error.errorMsg;
        this.receiver.manager.listener.onUnauthorized(response.toJson());
        this.receiver.manager.context.sendBroadcast(new Intent(this.receiver.manager.loginAction));
    }

    @Override
    public final void onSuccess(Object value) {
        // Assumes the action delivers a VerifyResponse; any other type throws ClassCastException.
        VerifyResponse response = (VerifyResponse) value;
        if (response.valid) {
            this.receiver.manager.sdk.bindUserId(String.valueOf(this.params.get("user_id")));
            // The listener is told before the cache is written.
            this.receiver.manager.listener.onAuthorized(this.rawJson);
            Context context = this.receiver.manager.context;
            // Cache the authorization result for later reuse
            if (!(context == null || this.rawJson == null)) {
                SharedPreferences.Editor edit = context.getSharedPreferences("BOSSGA_DATA", Context.MODE_PRIVATE).edit();
                edit.putString("json", this.rawJson);
                // commit writes synchronously, so a later authorize call sees the value.
                edit.commit();
            }
        } else {
            this.receiver.manager.listener.onUnauthorized(response.toJson());
        }
        this.receiver.manager.context.sendBroadcast(new Intent(this.receiver.manager.loginAction));
    }
}
