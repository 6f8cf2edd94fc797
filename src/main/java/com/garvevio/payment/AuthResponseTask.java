/*
 * Runs on the UI executor after an auth request returns. It tags the response, and on success
 * copies a non-empty access_token and its expire value into the SDK's auth info before calling
 * onSuccess with the whole response. Otherwise it calls onError.
 */
package com.garvevio.payment;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthResponseTask implements Runnable {
    private AuthAction owner;
    private HttpResponse response;
    private PaymentCallback callback;

    AuthResponseTask(AuthAction authAction, HttpResponse response, PaymentCallback callback) {
        this.owner = authAction;
        this.response = response;
        this.callback = callback;
    }

    public final void run() {
        this.response.type = "action_auth";
        if (this.response.isSuccess()) {
            try {
                JSONObject json = new JSONObject(this.response.responseBody);
                String token = json.optString("access_token");
                long expire = json.optLong("expire");
                if (!TextUtils.isEmpty(token)) {
                    GarveVioSDK.get().authInfo().setToken(token);
                    GarveVioSDK.get().authInfo().setExpire(expire);
                }
            } catch (JSONException e) {
                // A malformed body is only logged; onSuccess still runs, and the stored token is
                // left unchanged.
                e.printStackTrace();
            }
            this.callback.onSuccess(this.response);
        } else {
            this.callback.onError(this.response);
        }
    }
}
