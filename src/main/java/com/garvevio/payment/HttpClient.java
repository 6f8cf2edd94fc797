package com.garvevio.payment;

import android.net.SSLSessionCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the HTTP engines. A request passes the application interceptors, then the network
 * interceptors, then the engine's execute (see InterceptorChain).
 */
abstract class HttpClient {
    private static boolean debugEnabled;

    List<Interceptor> interceptors;
    List<Interceptor> networkInterceptors;

    /**
     * The platform's engine is HttpURLConnection; the session cache is not used by it.
     */
    static HttpClient create(int timeoutMillis, SSLSessionCache sslSessionCache) {
        return new HttpUrlConnectionStack(timeoutMillis);
    }

    static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * The engines read the system property "http.maxConnections" when they are created.
     */
    static void setMaxConnections(int maxConnections) {
        System.setProperty("http.maxConnections", String.valueOf(maxConnections));
    }

    final void addInterceptor(Interceptor interceptor) {
        if (interceptors == null) interceptors = new ArrayList<>();
        interceptors.add(interceptor);
    }

    final void appendInterceptor(Interceptor interceptor) {
        if (networkInterceptors == null) networkInterceptors = new ArrayList<>();
        networkInterceptors.add(interceptor);
    }

    final HttpResponse performRequest(HttpRequest request) throws IOException {
        return new InterceptorChain(this, 0, 0, request).proceed(request);
    }

    abstract HttpResponse execute(HttpRequest request) throws IOException;

    abstract HttpResponse parseResponse(Object response) throws IOException;

    abstract Object prepareRequest(HttpRequest request) throws IOException;
}
