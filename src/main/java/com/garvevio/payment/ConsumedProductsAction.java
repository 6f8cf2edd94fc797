/*
 * Fetches the list of consumed purchases with a signed GET. execute adds consumed=1 to the URL
 * query, signs the same params and queues ConsumedProductsTask. handleResponse then queues
 * ConsumedProductsResponseTask on the UI executor.
 */
package com.garvevio.payment;

import java.util.HashMap;
import java.util.Map;

public class ConsumedProductsAction extends BaseRequest {

    public ConsumedProductsAction() {
    }

    @Override
    protected final Object handleResponse(HttpResponse response, PaymentCallback callback) {
        PaymentExecutors.getUiExecutor()
                .execute(new ConsumedProductsResponseTask(this, response, callback));
        return response;
    }

    @Override
    public final String getActionName() {
        return "action_consumed_products";
    }

    @Override
    public final void execute(PaymentCallback callback) {
        String pathUrl = PaymentUtils.buildApiUrl("api/purchases");
        Map<String, Object> params = new HashMap<>();
        params.put("consumed", 1);
        // The same params map goes both into the query string and into sign below, so both see
        // consumed=1.
        String url = AuthManager.buildUrl(pathUrl, params);
        RequestBuilder builder = new RequestBuilder();
        HttpRequest request = builder.url(url)
                .method(HttpMethod.GET)
                .sign(params)
                .build();
        PaymentExecutors.getBackgroundExecutor().execute(new ConsumedProductsTask(this, request, callback));
    }
}
