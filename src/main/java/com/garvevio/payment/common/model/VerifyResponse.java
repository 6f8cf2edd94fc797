/*
 * Turns the server's verification JSON into public fields, and writes code and message back out as
 * JSON for callers that pass the result on as text.
 */
package com.garvevio.payment.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a token check (valid) or a licence check (purchased).
 */
public class VerifyResponse {
    public int code;
    public String msg;
    public boolean valid;
    public boolean purchased;

    /**
     * The opt getters never throw on a missing key: code becomes 0, msg becomes "", and the
     * booleans become false. Only text that is not a JSON object throws. Example: {"valid":true}
     * gives code 0, msg "", valid true, purchased false.
     */
    public static VerifyResponse parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        VerifyResponse response = new VerifyResponse();
        response.code = object.optInt("code");
        response.msg = object.optString("msg");
        response.valid = object.optBoolean("valid");
        response.purchased = object.optBoolean("purchased");
        return response;
    }

    /**
     * valid and purchased are not written. With a null msg, org.json's put removes the key, so the
     * output then holds only "code".
     */
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("code", code);
            object.put("msg", msg);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
