/*
 * Tests the payment dialog fragment that showPaymentUI adds to the activity, reading its
 * package-visible views and its WebView through Robolectric's ShadowWebView. signIn first gets a
 * valid SDK token from the local test server, because the client page URL embeds it. open idles
 * the main looper so the fragment transaction commits before the fragment is looked up by its
 * GarveVioDialog tag. Tests then fire WebViewClient callbacks, key events, clicks and connectivity
 * broadcasts. They check the loaded URL, view visibility and the listener events.
 */
package com.garvevio.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvevio.payment.common.QooToast;
import com.garvevio.payment.common.model.GarveVioArguments;
import com.garvevio.payment.common.widget.NetworkErrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The payment dialog, opened by the game's store layer on the app's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPaymentDialogTest extends SdkTestBase {
    /**
     * Creates a store token for USER on the server and sets the user id. It then runs AuthAction
     * with a callback that ignores the outcome, and waits until authInfo reports a valid token.
     */
    private void signIn() throws InterruptedException {
        server.issueStoreToken(USER);
        sdk.authInfo().setUserId(USER);
        new AuthAction().execute(new PaymentCallback() {
            @Override public void onSuccess(Object object) { }
            @Override public void onError(HttpResponse response) { }
        });
        await(() -> sdk.authInfo().isValid());
    }

    private PaymentFragment open(String productId, GarveVioArguments arguments) {
        sdk.showPaymentUI(results, productId, arguments);
        // The fragment transaction is only committed once the main looper runs, so the tag lookup
        // would return null without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return (PaymentFragment) activity.getFragmentManager().findFragmentByTag("GarveVioDialog");
    }

    private static ShadowWebView web(PaymentFragment dialog) {
        return shadowOf(dialog.mWebView);
    }

    /**
     * apiUrl is a format pattern whose %1$s takes the path. For example, page("client") gives the
     * server's client page URL.
     */
    private String page(String path) {
        return String.format(apiUrl, path);
    }

    /**
     * With null arguments the client page is loaded with the token, the product id and style=0.
     * The root view is a NetworkErrorView holding the WebView as its single child. Because a
     * purchase was granted, the dialog's own purchase check reports a complete event without any
     * page action.
     */
    @Test
    public void loggedInDialogLoadsTheClientPageAndPollsPurchases() throws Exception {
        signIn();
        server.grantPurchase(USER, "gem_100");
        PaymentFragment dialog = open("gem_100", null);

        NetworkErrorView layout = (NetworkErrorView) dialog.getView();
        assertEquals(dialog.mWebView, layout.getWebView());
        assertEquals(View.VISIBLE, dialog.mClose.getVisibility());
        assertEquals(1, layout.getChildCount());
        String url = web(dialog).getLastLoadedUrl();
        assertTrue(url.startsWith(page("client") + "?"));
        assertTrue(url.contains("token=" + sdk.authInfo().getToken()));
        assertTrue(url.contains("product_id=gem_100"));
        assertTrue(url.contains("style=0"));
        await(() -> !results.events.isEmpty());
        assertTrue(results.last().startsWith("complete [{"));
        assertTrue(results.last().contains("\"product_id\":\"gem_100\""));
    }

    /**
     * Style 1 is passed through as style=1 in the URL. Because the appcompat v7 classes are
     * absent, the close button stays visible.
     */
    @Test
    public void styleOneWithoutAppcompatKeepsTheCloseButton() throws Exception {
        signIn();
        GarveVioArguments arguments = new GarveVioArguments();
        arguments.style = 1;
        arguments.title = "Shop";
        PaymentFragment dialog = open(null, arguments);
        assertTrue(!QooToast.hasV7ClassPath());
        assertEquals(View.VISIBLE, dialog.mClose.getVisibility());
        assertTrue(web(dialog).getLastLoadedUrl().contains("style=1"));
    }

    /**
     * "stranger" has no store token, so authentication fails. After exactly three auth requests
     * the error view shows "Unauthorized", the WebView is invisible and no URL is ever loaded.
     */
    @Test
    public void failedAuthenticationShowsUnauthorizedAfterThreeTries() throws Exception {
        sdk.authInfo().setUserId("stranger");
        PaymentFragment dialog = open("gem_100", null);
        await(() -> requests().size() == 3 && dialog.mViewError.getVisibility() == View.VISIBLE);
        // Pause and idle again so a fourth attempt, if one were scheduled, would show up in the
        // request count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, requests().size());
        assertEquals("Unauthorized", dialog.mTvError.getText().toString());
        assertEquals(View.INVISIBLE, dialog.mWebView.getVisibility());
        assertNull(web(dialog).getLastLoadedUrl());
    }

    /**
     * Waits for the purchase check that opening triggers and clears its event, so each callback
     * below is checked on its own.
     */
    @Test
    public void pageCallbacks() throws Exception {
        signIn();
        PaymentFragment dialog = open("gem_100", null);
        WebViewClient client = web(dialog).getWebViewClient();
        String clientPage = dialog.mCurrentUrl;
        await(() -> !results.events.isEmpty());
        results.events.clear();
        client.onPageFinished(dialog.mWebView, "about:blank");
        assertEquals(View.GONE, dialog.mProgressBar.getVisibility());

        // A canceled pay callback reports cancel. The client page stays the last loaded URL, so
        // the override does not navigate.
        client.shouldOverrideUrlLoading(dialog.mWebView, page("client/callback/pay?status=canceled"));
        assertEquals("cancel", results.last());
        assertEquals(clientPage, web(dialog).getLastLoadedUrl());

        // A paid status carrying a message is reported as an action_purchases error with code 0
        // and the decoded message. The progress bar is shown and a purchase check follows, ending
        // in complete.
        client.shouldOverrideUrlLoading(dialog.mWebView, page("client/callback/pay?status=paid&message=Card%20declined"));
        assertEquals("error 0 Card declined action_purchases", results.last());
        assertEquals(View.VISIBLE, dialog.mProgressBar.getVisibility());
        await(() -> results.last().startsWith("complete"));

        // The google callback's product_id is remembered without navigating. The next retry
        // reloads the client page for gem_200.
        client.shouldOverrideUrlLoading(dialog.mWebView, page("client/callback/google?product_id=gem_200"));
        assertEquals(clientPage, web(dialog).getLastLoadedUrl());
        dialog.mRetry.performClick();
        assertTrue(web(dialog).getLastLoadedUrl().contains("product_id=gem_200"));
    }

    @Test
    public void backRetryHideAndClose() throws Exception {
        signIn();
        PaymentFragment dialog = open("gem_100", null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        WebView webView = dialog.mWebView;
        web(dialog).setCanGoBack(true);
        dialog.getDialog().dispatchKeyEvent(back);
        assertEquals(0, web(dialog).getGoBackInvocations());
        webView.loadUrl(page("pay/1"));
        dialog.getDialog().dispatchKeyEvent(back);
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web(dialog).getGoBackInvocations());

        // With the token cleared, retry reloads the WebView and starts a fresh auth POST.
        // lastIndexOf greater than 0 means an auth line was logged after the first entry.
        sdk.authInfo().setToken(null);
        dialog.mRetry.performClick();
        assertEquals(1, web(dialog).getReloadInvocations());
        await(() -> requests().lastIndexOf("POST auth") > 0);

        // Hiding removes the fragment without reporting cancel. The close button also removes it
        // but does report cancel.
        sdk.hidePaymentUI();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("GarveVioDialog"));
        assertTrue(!results.events.contains("cancel"));

        dialog = open("gem_100", null);
        dialog.mClose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("GarveVioDialog"));
        assertEquals("cancel", results.last());
    }

    @Test
    public void connectivityBackReloadsAnExpiredLogin() throws Exception {
        signIn();
        PaymentFragment dialog = open("gem_100", null);
        String firstToken = sdk.authInfo().getToken();
        sdk.authInfo().setToken(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> sdk.authInfo().isValid());
        await(() -> web(dialog).getLastLoadedUrl().contains("token=" + sdk.authInfo().getToken()));
        assertTrue(!firstToken.equals(sdk.authInfo().getToken()));
    }
}
