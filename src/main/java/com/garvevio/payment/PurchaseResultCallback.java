/*
 * Handles a purchases result for a PurchaseLoadTask's fragment: success stores the array in the
 * SDK, where getPurchase looks up tokens, and passes it to the listener as text; failure runs the
 * fragment's error handling and then notifies the listener.
 */
package com.garvevio.payment;

import org.json.JSONArray;

final class PurchaseResultCallback implements PaymentCallback {

    private PurchaseLoadTask task;

    PurchaseResultCallback(PurchaseLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onError(HttpResponse response) {
        task.owner.handleRequestError(response);
        if (task.owner.mQooListener != null) {
            task.owner.mQooListener.onError(response.toGarveVioError());
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONArray jsonArray = (JSONArray) obj;
        // GarveVioSDK.get() throws if the SDK is not initialized.
        GarveVioSDK.get().addPurchase(jsonArray);
        if (task.owner.mQooListener != null) {
            task.owner.mQooListener.onComplete(jsonArray.toString());
        }
    }
}
