package com.garvevio.payment;

import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * Entity backed by a BaseRequest. writeTo delegates to the body's own writeTo instead of copying
 * the stream.
 */
final class RequestBodyEntity extends InputStreamEntity {
    private BaseRequest body;

    private RequestBodyEntity(BaseRequest body) {
        super(body.openStream(), body.getStatusCode());
        super.setContentType(body.getUrl());
        this.body = body;
    }

    public final void writeTo(OutputStream outStream) {
        this.body.writeTo(outStream);
    }
}
