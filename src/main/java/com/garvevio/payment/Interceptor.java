package com.garvevio.payment;

import java.io.IOException;

/**
 * Handles one step: call chain.proceed to pass the request on, or return a response to stop there.
 */
public interface Interceptor {
    HttpResponse2 intercept(Chain chain) throws IOException;
}
