/*
 * Runs a client's application interceptors first, then its network interceptors, and finally the
 * client's own execute. Each proceed creates the next chain with one index advanced, so an
 * interceptor that calls proceed on the chain it was given reaches the next hook in order.
 */
package com.garvevio.payment;

import java.io.IOException;
import java.util.List;

final class InterceptorChain implements Chain {
    private HttpClient client;
    /**
     * index is a position in client.interceptors and listIndex a position in
     * client.networkInterceptors.
     */
    private final int index;
    private final int listIndex;
    private final HttpRequest request;

    InterceptorChain(HttpClient httpClient, int index, int listIndex, HttpRequest request) {
        this.client = httpClient;
        this.index = index;
        this.listIndex = listIndex;
        this.request = request;
    }

    @Override
    public final HttpRequest request() {
        return this.request;
    }

    @Override
    public final HttpResponse proceed(HttpRequest nextRequest) throws IOException {

        List<Interceptor> interceptors;
        Interceptor interceptor;
        // Example with two interceptors and one network interceptor: chain (0,0) hands interceptor
        // 0 the chain (1,0), which hands interceptor 1 the chain (2,0). That chain hands network
        // interceptor 0 the chain (2,1), which falls through to client.execute. A null list is
        // treated as empty.
        if (this.client.interceptors != null && this.index < this.client.interceptors.size()) {
            InterceptorChain next = new InterceptorChain(this.client, this.index + 1, this.listIndex, nextRequest);
            interceptors = this.client.interceptors;
            interceptor = interceptors.get(this.index);
            return interceptor.intercept(next);
        } else if (this.client.networkInterceptors != null && this.listIndex < this.client.networkInterceptors.size()) {
            InterceptorChain next = new InterceptorChain(this.client, this.index, this.listIndex + 1, nextRequest);
            interceptors = this.client.networkInterceptors;
            interceptor = interceptors.get(this.listIndex);
            return interceptor.intercept(next);
        } else {
            return this.client.execute(nextRequest);
        }
    }
}
