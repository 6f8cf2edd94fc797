/*
 * Builds and sends the signed auth POST. execute fills the params from the installation id and the
 * current auth info's user id, then queues AuthTask on the background executor. handleResponse
 * later queues AuthResponseTask on the UI executor, which stores any returned token.
 */
package com.garvevio.payment;

import android.util.Log;

import com.garvevio.payment.common.model.AuthInfo;
import com.garvevio.payment.util.InstallationId;

import java.util.HashMap;
import java.util.Map;

class AuthAction extends BaseRequest {
    private static final String TAG = "f";

    @Override
    protected final Object handleResponse(HttpResponse response, PaymentCallback callback) {
        // The raw response is returned at once; parsing the token and calling the callback happen
        // later on the UI thread.
        PaymentExecutors.getUiExecutor().execute(new AuthResponseTask(this, response, callback));
        return response;
    }

    @Override
    protected final String getActionName() {
        return "action_auth";
    }

    @Override
    public final void execute(PaymentCallback callback) {
        String apiUrl = PaymentUtils.buildApiUrl("auth");
        AuthInfo authInfo = GarveVioSDK.get().authInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", InstallationId.getInstallationId());
        params.put("play_user_id", authInfo.getUserId());
        RequestBuilder builder = new RequestBuilder();
        Log.d(TAG, apiUrl);
        HttpRequest request = builder.url(apiUrl)
                .method(HttpMethod.POST)
                .sign(params)
                .build();
        PaymentExecutors.getBackgroundExecutor().execute(new AuthTask(this, request, callback));
    }
}
