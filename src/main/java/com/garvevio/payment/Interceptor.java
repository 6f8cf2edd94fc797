/*
 * Hook that receives a chain, may replace the request, and returns a response, usually by calling
 * proceed.
 */
package com.garvevio.payment;

import java.io.IOException;

public interface Interceptor {
    HttpResponse intercept(Chain chain) throws IOException;
}
