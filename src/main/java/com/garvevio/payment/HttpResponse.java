/*
 * Holds the status, body, headers and error text of one HTTP exchange, built from a
 * ResponseBuilderBase. Success means exactly status 200. toGarveVioError maps status codes to
 * messages; for a 400 it reads the server's nested error JSON and overwrites code and errorMsg on
 * this object before copying them into the error. toJson gives a small code/msg JSON string.
 */
package com.garvevio.payment;

import android.text.TextUtils;
import android.util.Log;

import com.garvevio.payment.common.model.GarveVioError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HttpResponse {
    private static final String TAG = "ao";

    /**
     * Package-visible so BaseRequest can write 504 here directly when a connection fails.
     */
    int code;
    String responseBody;
    private int length;
    private String message;
    String errorMsg;
    Map<String, String> headers;
    private String contentType;
    /**
     * Not filled by the builder; only setType sets it, and toGarveVioError copies it into the
     * error.
     */
    String type;

    HttpResponse(ResponseBuilderBase builder) {
        this.code = builder.code;
        this.responseBody = builder.body;
        this.length = builder.length;
        this.message = builder.message;
        this.headers = builder.headers;
        this.contentType = builder.contentType;
    }


    private int getLength() {
        return this.length;
    }

    private String getMessage() {
        return this.message;
    }


    /**
     * 获取 content type
     */
    private String getContentType() {
        return this.contentType;
    }

    private String getType() {
        return type;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setTimeoutCode(int i) {
        this.code = 504;
    }

    public final void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public final String getBody() {
        return this.responseBody;
    }

    public final String getHeader(String name) {
        return this.headers == null ? null : this.headers.get(name);
    }

    public final String getErrorMsg() {
        return this.errorMsg;
    }


    public final void setType(String type) {
        this.type = type;
    }

    public final Map getHeaders() {
        return this.headers;
    }

    /**
     * 是否请求成功
     */
    public final boolean isSuccess() {
        // Only 200 counts as success; 201 or 204 are failures, and BaseRequest retries them when
        // the body is null.
        return this.code == 200;
    }

    /**
     * 转换为{@link GarveVioError}
     */
    public final GarveVioError toGarveVioError() {
        // Codes 501 to 504 get fixed messages whatever the body says. Other codes keep whatever
        // errorMsg already holds, which may be null.
        GarveVioError error = new GarveVioError();
        try {
            if (this.code == 501) {
                errorMsg = "Timeout to connect to the server";
            } else if (this.code == 502) {
                errorMsg = "Can not support the url format";
            } else if (this.code == 503) {
                errorMsg = "Can not support the encoding";
            } else if (this.code == 504) {
                errorMsg = "Can not connect to the server";
            } else if (this.code == 400) {
                // Expects a body such as {"error": ...}, where the error value is an object or a
                // string holding JSON. optString turns either form into text, which is parsed
                // again to read message and code. Any parse failure is printed and the earlier
                // values stay. If the inner object lacks the fields, message becomes an empty
                // string and code becomes 0.
                JSONObject errorResp = new JSONObject(responseBody);
                String apiError = errorResp.optString("error");
                JSONObject errJson = new JSONObject(apiError);
                errorMsg = errJson.optString("message");
                code = errJson.optInt("code");
                if (GarveVioSDK.isDebug())
                    Log.e(TAG, "errorMsg:" + errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        error.setErrorMsg(errorMsg);
        error.setErrorCode(code);
        error.setType(type);
        return error;
    }

    /**
     * 返回json字符串
     */
    public final String toJson() {
        // Prefers errorMsg and falls back to the status message when errorMsg is null or empty.
        // Returns null only if building the JSON fails.
        String msg = TextUtils.isEmpty(errorMsg) ? message : errorMsg;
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
