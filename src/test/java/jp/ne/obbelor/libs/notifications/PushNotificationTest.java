/*
 * Tests push registration and the showing of pushed messages against a launched AppActivity.
 * NativeRemoteNotification replaces the two native callbacks of AmbRemoteNotification and records
 * them as "registered:<id>" or "failed:<reason>" in a static list that @Before clears.
 * Registration needs the Play Services package to be installed. When it is, registerPushId starts
 * the AmbRemoteNotification service, whose handling passes the token to the game and to AppsFlyer.
 * Messages reach AmbGcmListenerService as a Firebase messaging intent and are checked as
 * notification id 1.
 */
package jp.ne.obbelor.libs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.ne.obbelor.bungomayoi.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Push registration (called by the game after start) and the display of pushed messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"jp.ne.obbelor"}, shadows = {PushNotificationTest.NativeRemoteNotification.class})
public class PushNotificationTest {
    /** The game's native side of AmbRemoteNotification. */
    @Implements(AmbRemoteNotification.class)
    public static class NativeRemoteNotification {
        /**
         * Static, so it outlives each test object; start() clears it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onRegistrationNative(String id) {
            calls.add("registered:" + id);
        }

        @Implementation
        protected static void onFailureNative(String reason) {
            calls.add("failed:" + reason);
        }
    }

    private Application app;

    @Before
    public void start() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get().getApplication();
        NativeRemoteNotification.calls.clear();
    }

    @Test
    public void withoutPlayServicesRegistrationFails() {
        // No Play Services package is installed here, so registration fails at once and no service
        // is started.
        AmbRemoteNotification.registerPushId();
        assertEquals(List.of("failed:PlayServices unavailable."), NativeRemoteNotification.calls);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void registrationHandsTheTokenToAppsFlyerAndTheGame() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package under the Play Services name is what lets registration go ahead.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // The shared FirebaseInstanceId keeps its private requested flag; forcing it to false
        // makes the handling below start from that state.
        Field requested = FirebaseInstanceId.class.getDeclaredField("requested");
        requested.setAccessible(true);
        requested.set(FirebaseInstanceId.getInstance(), false);

        AmbRemoteNotification.registerPushId();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AmbRemoteNotification.class), intent.getComponent());
        AmbRemoteNotification service = Robolectric.buildService(AmbRemoteNotification.class, intent).create().get();
        // Handled twice: the expected calls show that the first pass reports an empty token and
        // only the second registers one.
        service.onHandleIntent(intent);
        service.onHandleIntent(intent);

        // The token read afterwards must match the one passed to the game and logged for
        // AppsFlyer.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(List.of("failed:token is empty.", "registered:" + token), NativeRemoteNotification.calls);
        boolean toAppsFlyer = false;
        // The AppsFlyerLib stub only logs, so the token hand-off is found by scanning its log
        // lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            toAppsFlyer |= item.msg.equals("updateServerUninstallToken " + token);
        }
        assertTrue(toAppsFlyer);
    }

    // The arguments are key/value pairs, so an odd count throws at data[i + 1]. Each call builds
    // and starts a new service with start id 1. Nothing posted gives null.
    private Notification deliver(String... data) {
        Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(app.getPackageName());
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(AmbGcmListenerService.class, message).create().startCommand(0, 1);
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void messageIsShownWithItsTitle() {
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        // Checks that the manifest routes the messaging action for this package to
        // AmbGcmListenerService first.
        assertEquals(AmbGcmListenerService.class.getName(), services.get(0).serviceInfo.name);

        Notification notification = deliver("title", "News", "body", "The event starts");
        assertEquals("The event starts", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("default", notification.getChannelId());
        assertEquals("bungotales://com.garvevio.bungotales.gp",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void messageWithoutTitleOrBodyShowsNothing() {
        // Both a title and a body are required; an empty title counts as missing, and so does a
        // message with no data.
        assertNull(deliver("body", "text only"));
        assertNull(deliver("title", "title only"));
        assertNull(deliver("title", "", "body", "empty title"));
        assertNull(deliver());
    }
}
