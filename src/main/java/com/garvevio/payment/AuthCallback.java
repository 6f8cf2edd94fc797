/*
 * Handles the result of an authorization request for a payment fragment: a failure clears the
 * fragment's shared token before its error handling runs, and a success loads the authorized page.
 */
package com.garvevio.payment;

final class AuthCallback implements PaymentCallback {

    private PaymentFragment owner;

    AuthCallback(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(HttpResponse response) {
        if (PaymentFragment.authInfo != null)
            PaymentFragment.authInfo.setToken(null);
        owner.handleRequestError(response);
    }

    @Override
    public final void onSuccess(Object obj) {
        // getActivity() is null once the fragment is detached, so nothing is loaded then.
        if (owner.getActivity() != null)
            owner.loadAuthorizedUrl();
    }
}
