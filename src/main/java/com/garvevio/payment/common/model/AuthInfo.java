package com.garvevio.payment.common.model;

import android.text.TextUtils;

/**
 * Credentials of the app and the signed-in user. expire is the server's expiry of the token, in
 * seconds since the epoch.
 */
public class AuthInfo {
    private String appId;
    private String appSecret;
    private String userId;
    private String googleKey;
    private String token;
    private long expire;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    /**
     * An expiry was given and has passed.
     */
    public boolean isExpire() {
        return expire > 0 && expire * 1000L <= System.currentTimeMillis();
    }

    /**
     * A token that has not expired.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(token) && !isExpire();
    }
}
