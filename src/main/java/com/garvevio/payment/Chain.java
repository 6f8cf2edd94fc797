/*
 * One step of an interceptor chain: it exposes the current request and forwards a request to get
 * its response.
 */
package com.garvevio.payment;

import java.io.IOException;

public interface Chain {
    HttpRequest request();

    HttpResponse proceed(HttpRequest request) throws IOException;
}
