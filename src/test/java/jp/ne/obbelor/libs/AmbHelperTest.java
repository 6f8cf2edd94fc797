/*
 * Robolectric tests for the static AmbHelper methods that the game reaches over JNI, run against a
 * launched AppActivity. NativeAmbHelper replaces the native getDebugFlag so that it returns 1 and
 * counts its calls. Before each test, a loopback HTTP server starts on a free port. The server
 * echoes the request body, records the body and User-Agent in received, and answers 500 only for
 * /fail. The tests then check app facts, user agents per store target, AES, HTTP POST, resource
 * strings and the notification builder.
 */
package jp.ne.obbelor.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.provider.Settings;

import com.garvevio.bungotales.gp.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import jp.ne.obbelor.bungomayoi.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The static methods the C++ game calls over JNI once the main activity runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"jp.ne.obbelor"}, shadows = {AmbHelperTest.NativeAmbHelper.class})
public class AmbHelperTest {
    /** The game's native side of AmbHelper. */
    @Implements(AmbHelper.class)
    public static class NativeAmbHelper {
        /**
         * Static, so it keeps counting across tests in the run; callers compare a before/after
         * difference, not an absolute value.
         */
        static int debugFlagCalls;

        /**
         * Stands in for AmbHelper.getDebugFlag, so a failing POST can be seen asking the game for
         * its flag without native code.
         */
        @Implementation
        protected static int getDebugFlag() {
            debugFlagCalls++;
            return 1;
        }
    }

    private AppActivity activity;
    private HttpServer server;
    // One entry per request, as "body|User-Agent", for example "a=1&b=two|<agent>"; JUnit builds a
    // fresh test object per test, so it starts empty each time.
    private final StringBuilder received = new StringBuilder();

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Port 0 lets the system pick a free port, which url() reads back; the backlog of 0 means
        // the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.append(body).append('|').append(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] answer = ("echo:" + body).getBytes(StandardCharsets.UTF_8);
            // The length must be sent before the body; "echo:a=1&b=two" gives 14 bytes. Only the
            // exact path /fail gets 500.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void appFacts() {
        assertEquals("com.garvevio.bungotales.gp", AmbHelper.getPackageName());
        assertEquals(1060208, AmbHelper.getBuildVersion_Int());
        assertEquals("1060208", AmbHelper.getBuildVersion());
        assertEquals("1.6.2", AmbHelper.getDisplayVersion());
        assertEquals("bungotalestw", AmbHelper.getProductName());
        // Puts an ANDROID_ID into the emulated settings; getVirtualUDID is expected to return it
        // unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AmbHelper.getVirtualUDID());
        String uuid = AmbHelper.genRandomUUID();
        // Parsing and re-printing gives the canonical lowercase 8-4-4-4-12 form, so equality shows
        // the generated string is already in that form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, AmbHelper.genRandomUUID());
    }

    @Test
    public void userAgentForEachStoreTarget() {
        String base = "bungotalestw/1.6.2(" + android.os.Build.MODEL + "; Android OS " + android.os.Build.VERSION.RELEASE + ")";
        // A null suffix adds nothing, and neither does the empty string below; "app" adds "/app".
        // Under the default target, no store segment sits between AMBITION_UA and Android.
        assertEquals(base + "/AMBITION_UA/Android", AmbHelper.genUserAgent(null));
        assertEquals(base + "/AMBITION_UA/Android/app", AmbHelper.genUserAgent("app"));
        AmbStorePlatform.setTarget(AmbStorePlatform.AMAZON_APP_STORE);
        assertEquals(base + "/AMBITION_UA/Amazon/Android", AmbHelper.genUserAgent(""));
        assertEquals(base + "/AMBITION_UA/Amazon/Android/app", AmbHelper.genUserAgent("app"));
        AmbStorePlatform.setTarget(AmbStorePlatform.GARVEVIO_STORE);
        assertEquals(base + "/AMBITION_UA/GarveVio/Android/app", AmbHelper.genUserAgent("app"));
        // Targets 0 and 4 fall outside the supported ones, so both throw instead of building a
        // string.
        AmbStorePlatform.setTarget(0);
        assertEquals("Unsupported platform.",
                assertThrows(UnsupportedOperationException.class, () -> AmbHelper.genUserAgent("app")).getMessage());
        AmbStorePlatform.setTarget(4);
        assertThrows(UnsupportedOperationException.class, () -> AmbHelper.genUserAgent(null));
    }

    @Test
    public void aesRoundTripAndBadKey() {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] data = "save data of the game".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = AmbHelper.encryptAES(key, data);
        // The 21 data bytes become 32, which is the next multiple of the 16-byte AES block.
        assertEquals(32, encrypted.length);
        assertArrayEquals(data, AmbHelper.decryptAES(key, encrypted));
        // A 5-byte key is not a valid AES key length; both directions are expected to return null
        // rather than throw.
        assertNull(AmbHelper.encryptAES("short".getBytes(StandardCharsets.US_ASCII), data));
        assertNull(AmbHelper.decryptAES("short".getBytes(StandardCharsets.US_ASCII), encrypted));
    }

    @Test
    public void httpPostSendsFormAndUserAgent() {
        String userAgent = AmbHelper.genUserAgent("post");
        assertEquals("echo:a=1&b=two", AmbHelper.doHttpPost(url("/ok"), "a=1&b=two", userAgent));
        assertEquals("a=1&b=two|" + userAgent, received.toString());
        // A 500 answer makes doHttpPost return null even though the server sends a body.
        assertNull(AmbHelper.doHttpPost(url("/fail"), "a=1", userAgent));
    }

    @Test
    public void httpPostErrorAsksTheGameForItsDebugFlag() {
        int before = NativeAmbHelper.debugFlagCalls;
        // With the server down the connection fails, and that error path must call getDebugFlag
        // exactly once.
        server.stop(0);
        assertNull(AmbHelper.doHttpPost(url("/ok"), "a=1", "ua"));
        assertEquals(before + 1, NativeAmbHelper.debugFlagCalls);
    }

    @Test
    public void localizedString() {
        assertEquals("Bungo Tales", AmbHelper.localizedString("app_name"));
        assertEquals("bungotales", AmbHelper.localizedString("url_scheme"));
    }

    @Test
    public void notificationBuilderOpensTheAppLink() {
        Notification notification = AmbHelper.createNotificationBuilder(activity, "Title", "Text", "ic_notify").build();
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        // The icon is looked up by its resource name "ic_notify" and must resolve to the same
        // drawable id.
        assertEquals(R.drawable.ic_notify, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        PendingIntent intent = notification.contentIntent;
        // The tap target is the url_scheme value with the package name as host.
        assertEquals("bungotales://com.garvevio.bungotales.gp", shadowOf(intent).getSavedIntent().getDataString());
    }
}
