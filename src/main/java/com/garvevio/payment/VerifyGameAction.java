/*
 * Sends a signed POST with the caller's params to the api/v1/auth endpoint. execute queues
 * VerifyGameTask on the background executor, and handleResponse queues VerifyGameResponseTask on
 * the UI executor, which parses the body into a VerifyResponse.
 */
package com.garvevio.payment;

import java.util.Map;

public class VerifyGameAction extends BaseRequest {
    private static final String TAG6 = null;
    private Map params;

    static {
        VerifyGameAction.class.getSimpleName();
    }

    public VerifyGameAction(Map params) {
        // The map is stored by reference and is read only when execute signs it.
        this.params = params;
    }

    @Override
    protected final Object handleResponse(HttpResponse response, PaymentCallback callback) {
        PaymentExecutors.getUiExecutor()
                .execute(new VerifyGameResponseTask(this, response, callback));
        return response;
    }

    @Override
    protected final String getActionName() {
        return "verify_game";
    }

    @Override
    public final void execute(PaymentCallback callback) {
        String apiUrl = PaymentUtils.buildApiUrl("api/v1/auth");
        RequestBuilder builder = new RequestBuilder();
        HttpRequest request = builder.url(apiUrl)
                .method(HttpMethod.POST)
                .sign(this.params)
                .build();
        PaymentExecutors.getBackgroundExecutor().execute(new VerifyGameTask(this, request, callback));
    }
}
