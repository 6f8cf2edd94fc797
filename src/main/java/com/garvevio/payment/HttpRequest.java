/*
 * Holds the request data copied from a RequestBuilder: URL, method, header map, body map and a
 * cancel flag, which RequestBuilder(HttpRequest) carries over to a rebuilt copy.
 * OkHttpEngine.execute sets a listener, so cancel can abort the live OkHttp call.
 */
package com.garvevio.payment;

import java.util.Map;

final class HttpRequest {
    final String url;
    final HttpMethod method;
    final Map headers;
    final Map body;
    boolean canceled;
    /**
     * 取消请求时的回调
     */
    private Runnable cancelListener;
    private final Object lock = new Object();

    protected HttpRequest(RequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
        this.canceled = builder.canceled;
    }

    private String getHeader(String name) {
        return (String) this.headers.get(name);
    }

    /**
     * The lock makes the flag change and the listener run at most once, even if cancel is called
     * from several threads. A listener set after the request is cancelled is never run by cancel.
     */
    private void cancel() {
        synchronized (this.lock) {
            if (!this.canceled) {
                this.canceled = true;
                if (this.cancelListener != null) {
                    this.cancelListener.run();
                }
            }

        }
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setCancelListener(Runnable cancelListener) {
        this.cancelListener = cancelListener;
    }

    public final HttpMethod getMethod() {
        return this.method;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final Map getBody() {
        return this.body;
    }

    public final boolean isCanceled() {
        return this.canceled;
    }
}
