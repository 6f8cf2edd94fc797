/*
 * Reports the result of a request, such as consumePurchase's, to the payment fragment's listener:
 * success passes the JSON array as text, and failure passes the converted error before the
 * fragment handles the response.
 */
package com.garvevio.payment;

import org.json.JSONArray;

// 结果回调
public class PurchaseCallback implements PaymentCallback {

    private static String packageName = "com.garvevio.payment",
            buildType = "release",
            suffix = "",
            sdkVersionName = "3.4",
            encodedFourth = "Y29tLnFvb2FwcC5xb29oZWxwZXIuYWN0aW9uLkNIRUNL",
            encodedFifth = "Y29tLnFvb2FwcC5xb29oZWxwZXIuc2VydmljZXMuQ2hlY2tlclNlcnZpY2U=",
            encodedThird = "L2FwaS92MS9hdXRo",
            encodedSixth = "YmluZF9mcm9t",
            encodedFirst = "aHR0cHM6Ly9zZGsucW9vLWFwcC5jb20=",
            encodedSeventh = "cW9vLWdhbWUtc2Rr",
            encodedSecond = "Y29tLnFvb2FwcC5xb29oZWxwZXI=";
    private static int versionCode = 16, buildCode = 226;
    private static boolean enabled;
    private PaymentFragment owner;

    public PurchaseCallback() {
    }

    PurchaseCallback(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onError(HttpResponse response) {
        // The listener hears of the failure before the fragment's own error handling runs.
        if (owner.mQooListener != null) {
            owner.mQooListener.onError(response.toGarveVioError());
        }
        owner.handleRequestError(response);
    }

    @Override
    public void onSuccess(Object obj) {
        // The success payload must be a JSONArray; any other type throws ClassCastException here.
        JSONArray jsonArray = (JSONArray) obj;
        if (owner.mQooListener != null) {
            owner.mQooListener.onComplete(jsonArray.toString());
        }
    }
}
