package com.garvevio.payment.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store app's licence answer: a token, or a message why there is none.
 */
public class TokenResponse {
    public String token;
    public String msg;

    public static TokenResponse parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        TokenResponse response = new TokenResponse();
        response.token = object.optString("token");
        response.msg = object.optString("msg");
        return response;
    }
}
