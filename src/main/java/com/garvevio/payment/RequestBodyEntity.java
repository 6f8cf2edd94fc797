package com.garvevio.payment;

import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * Entity backed by a RequestPayload. writeTo delegates to the body's own writeTo instead of copying
 * the stream.
 */
final class RequestBodyEntity extends InputStreamEntity {
    private RequestPayload body;

    private RequestBodyEntity(RequestPayload body) {
        super(body.openStream(), body.getContentLength());
        super.setContentType(body.getContentType());
        this.body = body;
    }

    public final void writeTo(OutputStream outStream) {
        this.body.writeTo(outStream);
    }
}
