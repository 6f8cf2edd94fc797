/*
 * Shared setup for the SDK tests. Before each test a GarveVioApiServer starts with the app id and
 * secret, and its URL pattern goes into the garvevio.api.url property. The static
 * PaymentFragment.authInfo is reset, the app's activity is built and the SDK is initialized on it.
 * Tests observe outcomes through one Results object, which implements the four listener
 * interfaces, and through the server's log lines read from ShadowLog. await idles the main looper
 * while polling, so callbacks posted to it get delivered.
 */
package com.garvevio.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvevio.payment.common.AuthListener;
import com.garvevio.payment.common.LicenseCheckerCallback;
import com.garvevio.payment.common.PaymentListener;
import com.garvevio.payment.common.RequestListener;
import com.garvevio.payment.common.model.CallbackResult;
import com.garvevio.payment.common.model.GarveVioError;
import com.garvevio.server.GarveVioApiServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.ne.obbelor.bungomayoi.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The app started, the SDK initialized by the game's store layer (the run) and pointed at the
 * server stand-in on this machine.
 */
public abstract class SdkTestBase {
    static final String APP_ID = "1001";
    static final String SECRET = "app-secret";
    static final String USER = "user-1";

    GarveVioApiServer server;
    String apiUrl;
    AppActivity activity;
    GarveVioSDK sdk;
    final Results results = new Results();

    @Before
    public void startAppAndServer() throws Exception {
        server = new GarveVioApiServer(APP_ID, SECRET);
        // Port 0 lets the server pick a free port. The returned value is the URL pattern with %1$s
        // for the path.
        apiUrl = server.start(0);
        // Set before initialize, so the SDK sends its requests to this server.
        System.setProperty("garvevio.api.url", apiUrl);
        // The static auth state would otherwise carry one test's token into the next.
        PaymentFragment.authInfo = null;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        sdk = GarveVioSDK.initialize(activity, APP_ID, SECRET);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("garvevio.api.url");
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms until the deadline. After the loop it idles once more and asserts, so
        // a condition that never holds fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The requests the server received, as "METHOD path". */
    static List<String> requests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GarveVioApiServer")) {
            // Keeps the text before " query=", so a line like "GET api/purchases query=…" becomes
            // "GET api/purchases".
            requests.add(item.msg.substring(0, item.msg.indexOf(" query=")));
        }
        return requests;
    }

    static String lastRequestLog() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("GarveVioApiServer");
        return items.get(items.size() - 1).msg;
    }

    /** Records what each of the app's listeners is told, in order. */
    static class Results implements RequestListener, PaymentListener, AuthListener, LicenseCheckerCallback {
        /**
         * A synchronized list, so adds and reads from different threads are serialized.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        /**
         * Throws IndexOutOfBoundsException when no event has been recorded.
         */
        String last() {
            return events.get(events.size() - 1);
        }

        /**
         * Each event starts with a keyword such as success, error, complete or disallow, which the
         * tests compare or match by prefix.
         */
        @Override public void onSuccess(String value) { events.add("success " + value); }
        @Override public void onError(String value) { events.add("error " + value); }
        @Override public void onComplete(String output) { events.add("complete " + output); }
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onError(GarveVioError error) {
            events.add("error " + error.getErrorCode() + " " + error.getErrorMsg() + " " + error.getType());
        }
        @Override public void onAuthorized(String data) { events.add("authorized " + data); }
        @Override public void onUnauthorized(String message) { events.add("unauthorized " + message); }
        @Override public void allow(CallbackResult result) { events.add("allow " + result.code); }
        @Override public void disAllow(CallbackResult result) { events.add("disallow " + result.code + " " + result.msg); }
    }
}
