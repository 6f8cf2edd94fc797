/*
 * After its request succeeds, calls sdk.checkPurchases again, but only while sdk.authInfo reports
 * valid. Errors are ignored.
 */
package com.garvevio.payment;

final class CheckPurchasesCallback implements PaymentCallback {
    private GarveVioSDK sdk;

    CheckPurchasesCallback(GarveVioSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onError(HttpResponse error) {
    }

    @Override
    public final void onSuccess(Object value) {
        if (sdk.authInfo.isValid()) {
            sdk.checkPurchases();
        }
    }
}
