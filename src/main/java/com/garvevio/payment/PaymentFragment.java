/*
 * Fragment shown as a dialog that hosts a payment page in a WebView and takes it from
 * authorization to purchase. The static authInfo, which RetryClickListener also replaces, comes
 * from the SDK singleton. refreshAuthorization either loads a token-bearing URL and schedules a
 * PurchaseLoadTask, or re-requests user info up to maxRetries times before showing an error. The
 * page reports back through onWebViewCallBack. mCurrentUrl is saved so that a recreated fragment
 * reloads it instead of authorizing again.
 */
package com.garvevio.payment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garvevio.payment.common.PaymentListener;
import com.garvevio.payment.common.GarveVioBaseFragment;
import com.garvevio.payment.common.model.AuthInfo;
import com.garvevio.payment.common.model.Purchase;
import com.garvevio.payment.common.model.GarveVioError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class PaymentFragment extends GarveVioBaseFragment {
    private static final String dataKey = "data";
    /**
     * Limit on consecutive user-info requests before refreshAuthorization shows the error.
     */
    private static final int maxRetries = 3;
    /**
     * Static, so it is shared by all instances and replaced directly by RetryClickListener; it is
     * null until first fetched.
     */
    static AuthInfo authInfo;
    String url;
    /**
     * Counts user-info attempts; it is reset to 0 only once the limit is hit.
     */
    private int retryCount;
    private BroadcastReceiver networkReceiver;
    /**
     * Product put into the payment URL; set by setProductId or by the page's google-payment
     * callback.
     */
    private String productId;
    /**
     * Set by dismissDialog so onDestroy skips onCancel; cleared in onActivityCreated and
     * onDestroy.
     */
    private boolean dismissing;
    private long lastTimeMillis;

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    /**
     * Runs only while attached to an activity. A response code of 802 also clears the shared token
     * and reruns refreshAuthorization; any exception is printed and swallowed.
     */
    void handleRequestError(HttpResponse response) {
        try {
            if (getActivity() != null) {
                mErrorMsg = response.toGarveVioError().getErrorMsg();
                mTvError.setText(mErrorMsg);

                setShowView(true);
                if (response.code == 802) {
                    authInfo.setToken(null);
                    refreshAuthorization();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    private void sendPurchaseRequest(String token, String id) {
        Map<String, String> params = new HashMap<>();

        params.put("token", token);
        params.put("id", id);

        new ConsumePurchaseAction(params).execute(new PurchaseCallback(this));
    }

    private void queryOrder(String orderId) {
        new PaymentUrlRequest(orderId).execute(new StreamUtils(this));
    }

    /**
     * Queues a PurchaseLoadTask with no delay, but only while authInfo is non-null and valid.
     */
    private void schedulePolling() {
        if (authInfo != null && authInfo.isValid()) {
            PaymentExecutors.getScheduledExecutor().schedule(new PurchaseLoadTask(this), 0L, TimeUnit.MILLISECONDS);
        }
    }

    @SuppressLint("MissingPermission")
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * True only when there is a current URL that lacks "client?" and the WebView has history to go
     * back to.
     */
    boolean canGoBackInWebView() {
        return (mWebView != null)
                && (mWebView.getUrl() != null)
                && !mWebView.getUrl().contains("client?")
                && mWebView.canGoBack();
    }

    /**
     * Refetches authInfo and builds mCurrentUrl from its token and productId, adding the style
     * from arguments when arguments exist; the URL is kept for saving and reloading.
     */
    final void loadAuthorizedUrl() {
        authInfo = GarveVioSDK.get().authInfo();
        if (arguments != null) {
            mCurrentUrl = PaymentUtils.buildPaymentUrl(
                    authInfo.getToken(),
                    productId,
                    arguments.style
            );
        } else {
            mCurrentUrl = PaymentUtils.buildClientUrl(authInfo.getToken(), productId);
        }

        loadUrl(mCurrentUrl);
    }

    /**
     * Expects authInfo to be non-null. Starting from retryCount 0, three invalid calls raise it to
     * 1, 2 and 3, and each one re-requests user info. The fourth shows mErrorMsg, or
     * "Unauthorized" when that is empty, and resets the count so the fifth starts a new cycle.
     */
    final void refreshAuthorization() {
        if (authInfo.isValid()) {
            loadAuthorizedUrl();
            schedulePolling();
        } else if (retryCount < maxRetries) {
            retryCount++;
            setShowView(false);
            requestUserInfo();
        } else {
            if (TextUtils.isEmpty(mErrorMsg)) {
                mErrorMsg = "Unauthorized";
            }
            mTvError.setText(mErrorMsg);
            setShowView(true);
            retryCount = 0;
        }
    }

    public final void setQooListener(PaymentListener listener) {
        mQooListener = listener;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * An empty purchaseId falls back to the id of the SDK's purchase for token; with no such
     * purchase, the id is sent as passed.
     */
    public final void submitPurchase(String token, String purchaseId) {
        if (TextUtils.isEmpty(purchaseId)) {
            Purchase purchase = GarveVioSDK.get().getPurchase(token);
            if (purchase != null) purchaseId = purchase.getId();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", purchaseId);
        new ConsumePurchaseAction(params).execute(new PurchaseCallback(this));
    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    /**
     * dismissing is set before dismiss() so a following onDestroy reports no cancel; exceptions
     * from dismiss are ignored.
     */
    public final void dismissDialog() {
        dismissing = true;
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Without authInfo or a user id nothing is requested, even on refreshAuthorization's retry
     * path.
     */
    protected final void requestUserInfo() {
        if (authInfo != null &&
                authInfo.getUserId() != null) {
            new AuthAction().execute(new AuthCallback(this));
        }
    }

    public final void scheduleReload() {
        PaymentExecutors.getScheduledExecutor()
                .schedule(new TokenValidationTask(this), 500L, TimeUnit.MILLISECONDS);
    }

    /**
     * A restored state reloads the saved URL and skips authorization; a fresh start fetches
     * authInfo and lets refreshAuthorization decide what to show.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mCurrentUrl = savedInstanceState.getString(dataKey);
            loadUrl(mCurrentUrl);
        } else {
            authInfo = GarveVioSDK.get().authInfo();
            refreshAuthorization();
        }

        mRetry.setOnClickListener(new RetryClickListener(this));
        getDialog().setOnKeyListener(new DialogKeyListener(this));

        dismissing = false;
    }

    /**
     * mContext is taken from the activity here; the receiver registered on it is unregistered in
     * onDestroy.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        networkReceiver = new NetworkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * The listener hears onCancel only when dismissDialog did not set dismissing.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (networkReceiver != null) {
            mContext.unregisterReceiver(networkReceiver);
        }

        if (mWebView != null) {
            loadUrl(mCurrentUrl);
            mWebView.destroy();
        }

        if (mQooListener != null && !dismissing) {
            mQooListener.onCancel();
        }

        dismissing = false;
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (authInfo != null && authInfo.isExpire()) {
            requestUserInfo();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(dataKey, mCurrentUrl);
    }

    /**
     * Handles a callback from the payment page according to its callback type.
     *
     * @param callbackUrl the callback URL sent by the page
     */
    @Override
    public final void onWebViewCallBack(String callbackUrl) {
        Uri uri = Uri.parse(callbackUrl);
        // Unmatched callback types are ignored.
        switch (PaymentUtils.callbackType(callbackUrl)) {
            // payment canceled on the page
            case "callback_type_payment_canceled":
                if (mQooListener != null) mQooListener.onCancel();
                mWebView.loadUrl(mCurrentUrl);
                break;
            // Success starts polling and shows progress; a non-empty message parameter still
            // reaches the listener as an action_purchases error.
            case "callback_type_payment_success":
                String errorMsg = uri.getQueryParameter("message");
                schedulePolling();

                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(errorMsg)) {
                    GarveVioError garveVioError = new GarveVioError();
                    garveVioError.setType("action_purchases");
                    garveVioError.setErrorMsg(errorMsg);

                    if (mQooListener != null) {
                        mQooListener.onError(garveVioError);
                    }
                }
                break;
            // google payment callback
            case "callback_type_payment_google":
                // The new product id takes effect only when loadAuthorizedUrl next builds a URL;
                // this reload reuses mCurrentUrl.
                productId = uri.getQueryParameter("product_id");
                mWebView.loadUrl(mCurrentUrl);
                break;
        }
    }
}
