package com.garvevio.payment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Holds a body's content type and length; subclasses supply the body as a stream or by writing it
 * out.
 */
abstract class RequestPayload {
    private String contentType;
    private int contentLength;
    private Map headers;

    public RequestPayload(String contentType, int contentLength, Map headers) {
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public final int getContentLength() {
        return this.contentLength;
    }

    public final String getContentType() {
        return this.contentType;
    }

    public abstract InputStream openStream();

    public abstract void writeTo(OutputStream outputStream);
}
