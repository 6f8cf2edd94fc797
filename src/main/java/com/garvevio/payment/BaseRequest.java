package com.garvevio.payment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Holds a url and status code; subclasses supply the body as a stream or by writing it out.
 */
abstract class BaseRequest {
    private String url;
    private int statusCode;
    private Map headers;

    public BaseRequest(String url, int statusCode, Map headers) {
        this.url = url;
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final String getUrl() {
        return this.url;
    }

    public abstract InputStream openStream();

    public abstract void writeTo(OutputStream outputStream);
}
