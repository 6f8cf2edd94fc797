/*
 * Receives the auth broadcast and, when a listener is waiting, turns the client's JSON result into
 * token, user_id and package_id parameters for a CheckTokenAction, whose AuthVerifyCallback
 * reports the outcome. An empty result sends the "error" extra to onUnauthorized. A parse failure
 * reports the exception message wrapped in a VerifyResponse and broadcasts the login action.
 */
package com.garvevio.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garvevio.payment.common.model.VerifyResponse;
import com.garvevio.payment.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class AuthResultReceiver extends BroadcastReceiver {
    final AuthManager manager;

    AuthResultReceiver(AuthManager auth) {
        this.manager = auth;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String result = intent.getStringExtra("result");
        Logger.logDebugWithTag("GarveVioAuth", result);
        // Without a listener the result is only logged.
        if (this.manager.listener != null) {
            if (TextUtils.isEmpty(result)) {
                this.manager.listener.onUnauthorized(intent.getStringExtra("error"));
                return;
            }
            try {
                final Map<String, Object> params = new HashMap<>();
                JSONObject obj = new JSONObject(result);
                // getString throws JSONException when user_id or token is missing, which sends
                // control to the catch below.
                String userId = obj.getString("user_id");
                params.put("token", obj.getString("token"));
                params.put("user_id", userId);
                params.put("package_id", this.manager.context.getPackageName());
                // Verify the received token with the server before reporting success
                new CheckTokenAction(params).execute(new AuthVerifyCallback(this, params, result));
            } catch (Exception e) {
                e.printStackTrace();
                VerifyResponse response = new VerifyResponse();
                response.msg = e.getMessage();
                this.manager.listener.onUnauthorized(response.toJson());
                this.manager.context.sendBroadcast(new Intent(this.manager.loginAction));
            }
        }
    }
}
