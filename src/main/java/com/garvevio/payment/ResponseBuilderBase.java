/*
 * Holds the fields an HttpResponse copies. Every setter returns self(), so the concrete subclass
 * can chain them, and the subclass also supplies build.
 */
package com.garvevio.payment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class ResponseBuilderBase {
    int code;
    String body;
    int length;
    String message;
    Map headers;
    String contentType;

    ResponseBuilderBase() {
    }

    public final ResponseBuilderBase code(int code) {
        this.code = code;
        return this.self();
    }

    public final ResponseBuilderBase headers(Map headers) {
        // Stores an unmodifiable copy, so later changes to the caller's map don't reach the
        // response; a null map throws NullPointerException.
        this.headers = Collections.unmodifiableMap(new HashMap(headers));
        return this.self();
    }

    public final ResponseBuilderBase body(String body) {
        this.body = body;
        return this.self();
    }

    abstract ResponseBuilderBase self();

    abstract HttpResponse build();

    public final ResponseBuilderBase length(int length) {
        this.length = length;
        return this.self();
    }

    public final ResponseBuilderBase message(String message) {
        this.message = message;
        return this.self();
    }

    public final ResponseBuilderBase contentType(String contentType) {
        this.contentType = contentType;
        return this.self();
    }
}
