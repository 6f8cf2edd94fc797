package com.garvevio.payment;

/**
 * Concrete builder; self returns this so the base setters chain, though callers still cast back to
 * ResponseBuilder.
 */
public final class ResponseBuilder extends ResponseBuilderBase {
    private ResponseBuilder getThis() {
        return this;
    }

    public final HttpResponse build() {
        return new HttpResponse(this);
    }

    @Override
    final ResponseBuilderBase self() {
        return this.getThis();
    }
}
