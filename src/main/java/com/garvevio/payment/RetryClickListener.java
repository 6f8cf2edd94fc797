/*
 * Retry handler: it reloads the WebView and refreshes PaymentFragment's shared authInfo. It then
 * requests user info when that auth is invalid, or loads the authorized URL otherwise, before
 * calling setShowView(false).
 */
package com.garvevio.payment;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    private PaymentFragment owner;

    RetryClickListener(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.mWebView.reload();
        PaymentFragment.authInfo = GarveVioSDK.get().authInfo();

        if (!PaymentFragment.authInfo.isValid()) {
            owner.requestUserInfo();
        } else {
            owner.loadAuthorizedUrl();
        }

        owner.setShowView(false);
    }
}
