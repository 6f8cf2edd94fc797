package com.garvevio.payment;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import okio.BufferedSink;

/**
 * Adapts a RequestPayload to an OkHttp request body; all three overrides read from the wrapped
 * payload.
 */
final class RequestPayloadBody extends RequestBody {
    private RequestPayload payload;

    private RequestPayloadBody(RequestPayload payload) {
        this.payload = payload;
    }

    @Override
    public final long contentLength() {
        return payload.getContentLength();
    }

    @Override
    public final MediaType contentType() {
        // A null value gives a null media type instead of being passed to MediaType.parse.
        return payload.getContentType() == null ? null : MediaType.parse(payload.getContentType());
    }

    @Override
    public final void writeTo(BufferedSink bufferedSink) {
        payload.writeTo(bufferedSink.outputStream());
    }
}
