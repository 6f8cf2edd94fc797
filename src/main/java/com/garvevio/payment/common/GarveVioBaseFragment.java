/*
 * Base dialog fragment that shows a WebView page inside a layout with a progress container, an
 * error panel with a retry button, and either a toolbar or a close button. onCreate reads the
 * arguments and picks the theme. onCreateView builds the NetworkErrorView and stores its parts in
 * the public fields, and onActivityCreated then configures the WebView, so the views must exist
 * before that step runs. When a page starts, the loading state is shown. Errors set a message that
 * the error panel displays once the page finishes. URLs beginning with http go to the subclass
 * through onWebViewCallBack, and other schemes go to a chooser.
 */
package com.garvevio.payment.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.garvevio.payment.PaymentUtils;
import com.garvevio.payment.common.model.GarveVioArguments;
import com.garvevio.payment.common.widget.NetworkErrorView;
import com.garvevio.payment.util.AppUtils;
import com.garvevio.payment.util.Logger;

public abstract class GarveVioBaseFragment extends DialogFragment {
    /**
     * Marker appended after the WebView's own user agent, followed by the version text in
     * getUserAgent.
     */
    public static final String USER_AGENT = " ;GarveVioSdk/";
    public static final String HTML_TYPE = "text/html; charset=UTF-8";
    public static final String TAG = "GarveVioBaseFragment";
    public WebView mWebView;
    public View mViewError;
    public String mCurrentUrl;
    public View mProgressBar;
    public View mClose;
    private Toolbar mToolbar;
    public Context mContext;
    public TextView mTvError;
    public Button mRetry;
    /**
     * Pending error text. setWebviewError shows it once and then clears it, so a later error with
     * no message of its own falls back to the default text.
     */
    public String mErrorMsg;
    public PaymentListener mQooListener;
    protected GarveVioArguments arguments;

    final void setWebviewError() {
        if (TextUtils.isEmpty(mErrorMsg))
            mErrorMsg = "Network problem. Please retry.";
        mTvError.setText(mErrorMsg);
        // Clearing here stops an SSL message from carrying over to a later plain network error.
        mErrorMsg = null;
    }

    public String getUserAgent(String originalUserAgent) {
        // A user agent "Mozilla/5.0 X" becomes "Mozilla/5.0 X ;GarveVioSdk/3.4".
        return originalUserAgent + USER_AGENT + "3.4";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Builds on the WebView's current user agent, so the SDK marker is appended rather than
        // replacing it.
        settings.setUserAgentString(getUserAgent(settings.getUserAgentString()));
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {

            // Set by either error callback and read in onPageFinished, which resets it so each
            // load starts with no error.
            boolean isReceivedError;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress container stays visible when PaymentUtils.callbackType classifies
                // the finished URL as a payment success; for any other URL it is hidden.
                if (!TextUtils.equals(PaymentUtils.callbackType(url), "callback_type_payment_success")) {
                    mProgressBar.setVisibility(View.GONE);
                }

                // After an error, the WebView stays invisible (setShowView hid it when the page
                // started) and the error panel is shown; otherwise the page is revealed.
                if (isReceivedError) {
                    mViewError.setVisibility(View.VISIBLE);
                } else {
                    mViewError.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
                isReceivedError = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start resets to the loading state: progress shown, error panel
                // hidden, and the WebView invisible until onPageFinished.
                setShowView(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isReceivedError = true;
                // Fills the message view with mErrorMsg, or with the default network text if none
                // is set; the panel itself becomes visible in onPageFinished.
                setWebviewError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                isReceivedError = true;
                handler.cancel();
                // Set before setWebviewError so that the panel shows the SSL text instead of the
                // default message.
                mErrorMsg = "Ssl error";
                setWebviewError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http(s) links are handed to an external app
                try {
                    Uri uri = Uri.parse(url);
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setData(uri), ""));
                        // Returning true stops the WebView from trying to load the non-http scheme
                        // itself.
                        return true;
                    } else {
                        // The subclass sees the URL first, and loading then falls through to the
                        // default handling below.
                        onWebViewCallBack(url);
                    }
                } catch (Exception e) {
                    // If parsing, starting the chooser or the subclass callback throws, the trace
                    // is printed and the URL still gets default handling.
                    e.printStackTrace();
                }
                Logger.logDebugWithTag(TAG, "url:" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // JavaScript alerts appear as toasts; returning true means the WebView shows no
                // dialog of its own.
                AppUtils.showToast(mContext, message);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // Tapping outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        setShowView(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = GarveVioArguments.newInstance(getArguments());
        // Style 1 with QooToast.hasV7ClassPath() true selects the full-screen no-title theme;
        // otherwise 0 lets DialogFragment choose its default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                (arguments != null && arguments.style == 1
                        && QooToast.hasV7ClassPath()) ? android.R.style.Theme_NoTitleBar : 0);
        // The hosting activity; it is used to build the layout and to show alert toasts.
        mContext = getActivity();
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        // Every view comes from NetworkErrorView, and the fields assigned here are used later by
        // the WebView callbacks and by setShowView.
        NetworkErrorView layout = new NetworkErrorView(mContext, arguments.style);
        mWebView = layout.getWebView();
        mProgressBar = layout.getProgressContainer();
        mViewError = layout.getErrorLayout();
        mRetry = layout.getRetryButton();
        mTvError = layout.getMessageView();
        mClose = layout.getCloseButton();
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the page and returns to the loading state; onPageFinished then
                // chooses between the page and the error panel.
                mWebView.reload();
                setShowView(false);
            }
        });
        // Same condition as the theme choice in onCreate. In toolbar mode the navigation icon
        // dismisses the dialog and the close button is hidden.
        if (arguments.style == 1 && QooToast.hasV7ClassPath()) {
            mToolbar = layout.getToolbar();
            // The layout may offer no toolbar; in that case only the close button is hidden.
            if (mToolbar != null) {
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                mToolbar.setVisibility(View.VISIBLE);
                mToolbar.setTitle(arguments.title);
                mToolbar.setTitleTextAppearance(getActivity().getApplicationContext(), arguments.titleTextAppearance);
                mToolbar.setTitleTextColor(arguments.textColor);
                mToolbar.setNavigationIcon(arguments.navigationIcon);
                mToolbar.setBackgroundColor(arguments.navigationColor);
            }
            mClose.setVisibility(View.GONE);
        } else {
            // Dialog mode pads the layout by 16dp, converted to pixels, on every side and
            // dismisses through the visible close button.
            int padding = AppUtils.dpToPx(getActivity(), 16);
            layout.setPadding(padding, padding, padding, padding);
            if (QooToast.hasV7ClassPath() && mToolbar != null)
                mToolbar.setVisibility(View.GONE);
            mClose.setVisibility(View.VISIBLE);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Full-screen window with a transparent background, so in dialog mode the padding
                // shows what lies beneath.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * When isError is true, the pending message is shown in the error panel; when false, the
     * progress container is shown. In both cases the WebView becomes invisible, and only
     * onPageFinished makes it visible again.
     */
    public void setShowView(boolean isError) {
        if (isError) {
            setWebviewError();
            mProgressBar.setVisibility(View.GONE);
            mViewError.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mViewError.setVisibility(View.GONE);
        }
        mWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Receives each URL beginning with http that the page navigates to, before default loading
     * handles it.
     */
    public abstract void onWebViewCallBack(String url);
}
