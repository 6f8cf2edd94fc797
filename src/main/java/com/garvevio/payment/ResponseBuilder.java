package com.garvevio.payment;

/**
 * Concrete builder; self returns this so the base setters chain.
 */
public final class ResponseBuilder extends ResponseBuilderBase {
    public final HttpResponse build() {
        return new HttpResponse(this);
    }

    @Override
    final ResponseBuilderBase self() {
        return this;
    }
}
