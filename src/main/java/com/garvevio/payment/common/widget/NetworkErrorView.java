/*
 * Builds the payment dialog's view tree in code and hands its parts to the caller through getters;
 * the caller owns all behaviour and visibility changes. The content frame stacks its children in
 * the order they are added, so later views draw over earlier ones. At the start the toolbar and
 * error panel are hidden, while the spinner layer covers the WebView.
 */
package com.garvevio.payment.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garvevio.payment.common.QooToast;

/**
 * Layout of the payment dialog, built in code: an optional toolbar above a frame that holds the
 * WebView, the progress view, the error view (message and retry) and the close button.
 */
public class NetworkErrorView extends LinearLayout {
    private final WebView webView;
    private final FrameLayout progressContainer;
    private final LinearLayout errorLayout;
    private final TextView messageView;
    private final Button retryButton;
    private final Button closeButton;
    /**
     * Typed as View so this field is not tied to Toolbar. It stays null when the class check
     * fails, and only getToolbar casts it.
     */
    private View toolbar;

    public NetworkErrorView(Context context, int style) {
        super(context);
        setOrientation(VERTICAL);
        // The check must come before any use of V7, so Toolbar is never resolved on a classpath
        // without it.
        if (QooToast.hasV7ClassPath()) {
            toolbar = V7.newToolbar(context);
            // The toolbar starts hidden and takes no space until a caller makes it visible.
            toolbar.setVisibility(GONE);
            addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(Color.WHITE);
        // Height 0 with weight 1 gives the frame whatever height the toolbar leaves. With the
        // toolbar gone, the frame takes the whole view.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        webView = new WebView(context);
        // The WebView is added first, so every later layer draws above it.
        content.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // This layer fills the frame and is visible by default, so the spinner covers the WebView
        // until a caller hides the layer.
        progressContainer = new FrameLayout(context);
        progressContainer.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(progressContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        // The error panel fills the frame when shown, covering both the WebView and the spinner.
        // It starts gone.
        errorLayout.setVisibility(GONE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        errorLayout.addView(messageView);
        retryButton = new Button(context);
        retryButton.setText("Retry");
        errorLayout.addView(retryButton);
        content.addView(errorLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Added last, the Close button stays above every other layer in the top-end corner, so it
        // can be reached in any state.
        closeButton = new Button(context);
        closeButton.setText("Close");
        content.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public WebView getWebView() {
        return webView;
    }

    public View getProgressContainer() {
        return progressContainer;
    }

    public View getErrorLayout() {
        return errorLayout;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getRetryButton() {
        return retryButton;
    }

    public View getCloseButton() {
        return closeButton;
    }

    /**
     * Null unless the v7 classes are present.
     */
    public Toolbar getToolbar() {
        // When no toolbar was created, casting null gives null rather than an exception.
        return (Toolbar) toolbar;
    }

    /**
     * Loaded only when the v7 classes are present, so the view works without them.
     */
    private static final class V7 {
        static View newToolbar(Context context) {
            return new Toolbar(context);
        }
    }
}
