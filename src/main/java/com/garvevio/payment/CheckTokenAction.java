/*
 * Sends a POST to the checkToken endpoint, signed over the caller's params. execute builds the
 * request and queues CheckTokenTask on the background executor. handleResponse queues
 * CheckTokenResponseTask on the UI executor, which turns the body into a VerifyResponse.
 */
package com.garvevio.payment;

import java.util.Map;

public class CheckTokenAction extends BaseRequest {
    private Map params;

    public CheckTokenAction(Map params) {
        // The map is stored by reference, not copied, and is used only when execute runs.
        this.params = params;
    }

    @Override
    protected final Object handleResponse(HttpResponse response, PaymentCallback callback) {
        PaymentExecutors.getUiExecutor()
                .execute(new CheckTokenResponseTask(this, response, callback));
        return response;
    }

    @Override
    protected final String getActionName() {
        return "check_token";
    }

    @Override
    public final void execute(PaymentCallback callback) {
        String apiUrl = PaymentUtils.buildApiUrl("api/v1/checkToken");
        RequestBuilder builder = new RequestBuilder();
        HttpRequest request = builder.url(apiUrl)
                .method(HttpMethod.POST)
                .sign(this.params)
                .build();
        PaymentExecutors.getBackgroundExecutor().execute(new CheckTokenTask(this, request, callback));
    }
}
