/*
 * Keeps auth fields and a cached JSON string in the private SharedPreferences file named by
 * PREFS_NAME. When built with a PurchaseLoadTask, it also acts as the PaymentCallback that passes
 * loaded purchases back to that task's owner. readAuthInfo reads the app_id, app_secret, user_id
 * and goole_public_key keys that saveAuthInfo writes. The static helpers do nothing when the
 * context, or the value to store, is null.
 */
package com.garvevio.payment;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvevio.payment.common.model.AuthInfo;

import org.json.JSONArray;

public class AuthPrefsCallback implements PaymentCallback {
    private static final String PREFS_NAME = "BOSSGA_DATA";
    private PurchaseLoadTask host;

    private AuthPrefsCallback() {
    }

    /**
     * When no context is available, or a key has never been written, the matching AuthInfo field
     * stays null.
     */
    public static AuthInfo readAuthInfo() {
        AuthInfo authInfo = new AuthInfo();
        Context context = GarveVioSDK.getContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            authInfo.setAppId(preferences.getString("app_id", null));
            authInfo.setAppSecret(preferences.getString("app_secret", null));
            authInfo.setUserId(preferences.getString("user_id", null));
            authInfo.setGoogleKey(preferences.getString("goole_public_key", null));
        }
        return authInfo;
    }

    /**
     * user_id and access_token are written only when non-null, so saving an AuthInfo without them
     * keeps the stored values. app_id, app_secret and the public key are always written.
     */
    public static void saveAuthInfo(Context context, AuthInfo authInfo) {
        if (context != null && authInfo != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("app_id", authInfo.getAppId());
            editor.putString("app_secret", authInfo.getAppSecret());
            if (authInfo.getUserId() != null) {
                editor.putString("user_id", authInfo.getUserId());
            }
            editor.putString("goole_public_key", authInfo.getGoogleKey());
            if (authInfo.getToken() != null) {
                editor.putString("access_token", authInfo.getToken());
            }
            // commit writes synchronously and blocks the calling thread until the preferences are
            // saved.
            editor.commit();
        }
    }

    public static void saveUserId(Context context, String userId) {
        if (context != null && userId != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_id", userId);
            editor.commit();
        }
    }

    public static String readJson() {
        String json = null;
        Context context = GarveVioSDK.getContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            json = preferences.getString("json", null);
        }
        return json;
    }

    public static void saveJson(Context context, String json) {
        if (context != null && json != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("json", json);
            editor.commit();
        }
    }

    /**
     * Used as the callback for a purchase load; host supplies the owner whose listener receives
     * the result.
     */
    AuthPrefsCallback(PurchaseLoadTask task) {
        this.host = task;
    }


    @Override
    public void onError(HttpResponse response) {
        // The owner's own error handling runs first; the listener is optional and is called only
        // when set.
        host.owner.handleRequestError(response);
        if (host.owner.mQooListener != null) {
            host.owner.mQooListener.onError(response.toGarveVioError());
        }
    }

    @Override
    public void onSuccess(Object data) {
        // Assumes the success payload is a JSONArray. The purchases are added to the SDK before
        // the listener receives them as a string.
        JSONArray array = (JSONArray) data;
        GarveVioSDK.get().addPurchase(array);
        if (host.owner.mQooListener != null) {
            host.owner.mQooListener.onComplete(array.toString());
        }
    }
}
