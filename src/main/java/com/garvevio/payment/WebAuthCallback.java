/*
 * Forwards a request result to the payment fragment's listener: success passes the JSON array as
 * text, and failure passes the converted error before the fragment handles the response. The
 * success payload must be a JSONArray.
 */
package com.garvevio.payment;

import org.json.JSONArray;

final class WebAuthCallback implements PaymentCallback {

    private PaymentFragment owner;

    WebAuthCallback(PaymentFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onError(HttpResponse response) {
        if (owner.mQooListener != null) {
            owner.mQooListener.onError(response.toGarveVioError());
        }
        owner.handleRequestError(response);
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONArray jsonArray = (JSONArray) obj;
        if (owner.mQooListener != null) {
            owner.mQooListener.onComplete(jsonArray.toString());
        }
    }
}
