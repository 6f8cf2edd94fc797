/*
 * Builds the main activity under Robolectric, which also creates the application, and checks the
 * start-up effects. These are the store target from BuildConfig, the tracking and event-logging
 * calls recorded in ShadowLog, and a notification channel with id default. It then prints the
 * package, version, store target, user agent and channel to standard output.
 */
package jp.ne.obbelor.bungomayoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import jp.ne.obbelor.libs.AmbHelper;
import jp.ne.obbelor.libs.AmbStorePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: Android creates the application, then the main activity. Also the README's
 * start command, which prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startSetsStoreTargetStartsPluginsAndCreatesChannel() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertEquals(BuildConfig.AMB_TARGET_STORE_PLATFORM, AmbStorePlatform.getTarget());
        // The log lines are matched exactly, including the package id and the dev-key text passed
        // at start.
        assertTrue(logged("AppsFlyerLib", "startTracking com.garvevio.bungotales.gp YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(logged("AppsFlyerLib", "sendDeepLinkData null"));
        assertTrue(logged("AppEventsLogger", "activateApp com.garvevio.bungotales.gp"));
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("default");
        assertNotNull(channel);
        assertEquals("Bungo Tales", channel.getName().toString());

        // These lines are output for a reader and assert nothing.
        System.out.println("package: " + AmbHelper.getPackageName());
        System.out.println("version: " + AmbHelper.getDisplayVersion() + " (" + AmbHelper.getBuildVersion() + ")");
        System.out.println("store target: " + AmbStorePlatform.getTarget());
        System.out.println("user agent: " + AmbHelper.genUserAgent(null));
        System.out.println("notification channel: " + channel.getId() + " \"" + channel.getName() + "\"");
    }

    /**
     * True when any entry under the tag equals the message exactly.
     */
    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }
}
