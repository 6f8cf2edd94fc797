/*
 * Sends a signed POST with the caller's params to the purchase consume endpoint. execute queues
 * ConsumePurchaseTask on the background executor, and handleResponse queues
 * ConsumePurchaseResponseTask on the UI executor and returns the response at once.
 */
package com.garvevio.payment;

import java.util.Map;

class ConsumePurchaseAction extends BaseRequest {
    private Map params;

    public ConsumePurchaseAction(Map params) {
        // The map is stored by reference and is read only when execute signs it.
        this.params = params;
    }

    @Override
    protected final Object handleResponse(HttpResponse response, PaymentCallback callback) {
        PaymentExecutors.getUiExecutor()
                .execute(new ConsumePurchaseResponseTask(this, response, callback));
        return response;
    }

    @Override
    protected final String getActionName() {
        return "action_purchases_consume";
    }

    @Override
    public final void execute(PaymentCallback callback) {
        String apiUrl = PaymentUtils.buildApiUrl("api/purchase/consume");
        RequestBuilder builder = new RequestBuilder();
        HttpRequest request = builder.url(apiUrl)
                .method(HttpMethod.POST)
                .sign(this.params)
                .build();
        PaymentExecutors.getBackgroundExecutor().execute(new ConsumePurchaseTask(this, request, callback));
    }
}
