/*
 * Mutable builder for HttpRequest: method defaults to GET, headers start as a new map, and sign
 * adds the time, token and signature headers. A builder can also be seeded from an existing
 * request; the header map is copied, so added headers leave the original request unchanged, while
 * the body map is shared.
 */
package com.garvevio.payment;

import com.garvevio.payment.common.model.AuthInfo;
import com.garvevio.payment.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public final class RequestBuilder {
    protected String url;
    protected HttpMethod method;
    protected Map headers;
    protected Map body;
    protected boolean canceled;

    public RequestBuilder() {
        this.headers = new HashMap();
        this.method = HttpMethod.GET;
    }

    public RequestBuilder(HttpRequest request) {

        this.url = request.url;
        this.method = request.method;
        this.headers = new HashMap(request.headers);
        this.body = request.body;
        this.canceled = request.canceled;
    }

    public final HttpRequest build() {
        return new HttpRequest(this);
    }

    /**
     * Replaces the body with params, so call it after method(), because the GET check depends on
     * the method. The signature covers the common parameters, plus params for GET only, together
     * with one timestamp that is also sent as x-time. x-token is added only when auth info exists
     * and is valid.
     */
    public final RequestBuilder sign(Map params) {
        this.body = params;
        long currentTimeMillis = System.currentTimeMillis();
        AuthInfo info = GarveVioSDK.get().authInfo();

        Map signParams = PaymentUtils.commonParams();
        if ("GET".equals(method.toString()) && params != null) {
            signParams.putAll(params);
        }

        String buildSign = AppUtils.buildSign(signParams, currentTimeMillis);
        headers.put("x-time", String.valueOf(currentTimeMillis));
        if (info != null && info.isValid())
            headers.put("x-token", info.getToken());

        headers.put("x-sign", buildSign);
        return this;
    }

    public final RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public final RequestBuilder header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public final RequestBuilder method(HttpMethod method) {
        this.method = method;
        return this;
    }
}
