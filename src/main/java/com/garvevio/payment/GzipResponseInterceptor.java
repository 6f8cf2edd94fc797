/*
 * Interceptor that lets the rest of the chain run first. When the response declares a gzip
 * Content-Encoding, it rebuilds the response without that header, with a Content-Length header of
 * -1 and a length of -1.
 */
package com.garvevio.payment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class GzipResponseInterceptor implements Interceptor {
    private static final String GZIP = "gzip";
    private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";


    @Override
    public final HttpResponse intercept(Chain chain) throws IOException {
        HttpResponse response = chain.proceed(chain.request());
        String contentEncoding = null;
        if (response.headers != null) {
            contentEncoding = response.headers.get(HEADER_CONTENT_ENCODING);
        }
        if (GZIP.equalsIgnoreCase(contentEncoding)) {
            // Copies the headers instead of editing the original map. The rebuilt response is
            // given only the length, the headers and the same body text.
            Map<String, String> headers = new HashMap<String, String>(response.headers);
            headers.remove(HEADER_CONTENT_ENCODING);
            headers.put(HEADER_CONTENT_LENGTH, "-1");
            response = new ResponseBuilder().length(-1)
                    .headers(headers).body(response.responseBody).build();
        }
        return response;
    }
}
