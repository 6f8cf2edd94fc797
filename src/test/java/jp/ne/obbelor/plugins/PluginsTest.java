/*
 * Tests the plug-ins the game calls after start, by reading what the AppsFlyerLib, AppEventsLogger
 * and FirebaseAnalytics stubs log, in order, through ShadowLog. launch() starts AppActivity either
 * plainly or with a deep link. Facebook login is driven by answering the activity-for-result that
 * LoginManager starts. FirebaseAnalyticsWrapper is reached by reflection on its private static
 * methods and fields, and the cached analytics field is reset before each initialize.
 */
package jp.ne.obbelor.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.login.LoginManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.ne.obbelor.bungomayoi.AppActivity;
import jp.ne.obbelor.libs.AmbStorePlatform;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The plug-ins the game calls after the app starts, through their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /**
     * A null link gives a plain MAIN launch, and any other link gives a VIEW intent carrying that
     * URI.
     */
    private static AppActivity launch(String link) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    @Test
    public void appsFlyerTracksFromTheStartAndTheGame() {
        launch("bungotales://title/event");
        // Start-up is expected to make these three AppsFlyer calls in this order, with the launch
        // link passed through.
        assertEquals(List.of("enableUninstallTracking YOUR_FCM_SENDER_ID",
                "startTracking com.garvevio.bungotales.gp YOUR_APPSFLYER_DEV_KEY",
                "sendDeepLinkData bungotales://title/event"), logs("AppsFlyerLib"));
        AppsFlyerService.trackEvent("tutorial_done");
        AppsFlyerService.trackPurchase("gem_100", 1.99, "JPY");
        AppsFlyerService.trackLogin();
        AppsFlyerService.instanceIdListenerServiceOnTokenRefresh("push-token");
        // Skips the three start-up lines, so indices 0 to 3 match the four calls above.
        List<String> sent = logs("AppsFlyerLib").subList(3, 7);
        assertEquals("trackEvent tutorial_done null", sent.get(0));
        assertTrue(sent.get(1).startsWith("trackEvent af_purchase {"));
        // The entry order of the logged map is not fixed, so each pair is checked with contains.
        for (String value : new String[] {"af_content_id=gem_100", "af_revenue=1.99", "af_currency=JPY"}) {
            assertTrue(sent.get(1).contains(value));
        }
        assertEquals("trackEvent af_login null", sent.get(2));
        assertEquals("updateServerUninstallToken push-token", sent.get(3));
    }

    @Test
    public void openByDeepLinkIsTrueOnceForTitleLinks() {
        launch("bungotales://title/event");
        assertTrue(AppsFlyerService.popIsOpenByDeep());
        // The flag is cleared by reading it, so a second pop gives false.
        assertFalse(AppsFlyerService.popIsOpenByDeep());
        launch("bungotales://shop");
        assertFalse(AppsFlyerService.popIsOpenByDeep());
        launch("otherscheme://title");
        assertFalse(AppsFlyerService.popIsOpenByDeep());
        launch("bungotales://title");
        launch(null);
        assertFalse(AppsFlyerService.popIsOpenByDeep());
    }

    /**
     * Expects a login activity asking only for public_profile. Builds the result from key/value
     * pairs, checks that login is still pending, and then delivers the result.
     */
    private static Intent answerLogin(ShadowActivity activity, int resultCode, String... extras) {
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_ACTION, started.intent.getAction());
        assertEquals(List.of("public_profile"), started.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        Intent result = new Intent();
        for (int i = 0; i < extras.length; i += 2) result.putExtra(extras[i], extras[i + 1]);
        assertFalse(FacebookAPI.isLoginEnd());
        activity.receiveResult(started.intent, resultCode, result);
        return started.intent;
    }

    @Test
    public void facebookLoginSucceedsThroughActivityResult() {
        ShadowActivity activity = shadowOf(launch(null));
        // Logging out first makes isLoginEnd true no matter what an earlier test left.
        FacebookAPI.logout();
        assertTrue(FacebookAPI.isLoginEnd());
        FacebookAPI.login();
        answerLogin(activity, Activity.RESULT_OK, LoginManager.EXTRA_TOKEN, "fb-token", LoginManager.EXTRA_USER_ID, "fb-user");
        assertTrue(FacebookAPI.isLoginEnd());
        assertEquals("fb-token", FacebookAPI.getAccessToken());
        assertEquals("fb-user", FacebookAPI.getUserId());

        // While a token is held, login starts no new activity.
        FacebookAPI.login();
        assertNull(activity.getNextStartedActivityForResult());
        FacebookAPI.logout();
        assertEquals("", FacebookAPI.getAccessToken());
        FacebookAPI.login();
        // After logout, login starts an activity again; it is cancelled so no login is left
        // pending.
        answerLogin(activity, Activity.RESULT_CANCELED);
    }

    @Test
    public void facebookCancelAndErrorLeaveNoToken() {
        ShadowActivity activity = shadowOf(launch(null));
        FacebookAPI.logout();
        FacebookAPI.login();
        answerLogin(activity, Activity.RESULT_CANCELED);
        assertTrue(FacebookAPI.isLoginEnd());
        assertEquals("", FacebookAPI.getAccessToken());
        assertEquals("", FacebookAPI.getUserId());
        FacebookAPI.login();
        // RESULT_OK with an error extra still counts as finished and leaves the token empty.
        answerLogin(activity, Activity.RESULT_OK, LoginManager.EXTRA_ERROR, "network");
        assertTrue(FacebookAPI.isLoginEnd());
        assertEquals("", FacebookAPI.getAccessToken());

        FacebookAPI.trackEvent("stage_clear");
        assertTrue(logs("AppEventsLogger").contains("logEvent stage_clear"));
    }

    private static void callWrapper(String name, Object... args) throws Exception {
        // No arguments select initialize(); otherwise loggingInAppPurchaseAmazon(String, String,
        // double), given as item id, currency and value.
        Class<?>[] types = args.length == 0 ? new Class<?>[0] : new Class<?>[] {String.class, String.class, double.class};
        Method method = FirebaseAnalyticsWrapper.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void firebaseInitializeRetriesAndSetsThePlatform() throws Exception {
        // With no cached analytics and no Cocos2dx activity, initialize and purchase logging must
        // log nothing.
        setStatic(FirebaseAnalyticsWrapper.class, "_firebaseAnalytics", null);
        setStatic(Cocos2dxHelper.class, "sActivity", null);
        callWrapper("initialize");
        callWrapper("loggingInAppPurchaseAmazon", "gem", "USD", 0.99);
        assertTrue(logs("FirebaseAnalytics").isEmpty());

        launch(null);
        callWrapper("initialize");
        // The default store target maps to the platform value GooglePlay.
        assertEquals(List.of("setUserProperty platform=GooglePlay"), logs("FirebaseAnalytics"));
        String[] platforms = {"AmazonAppStore", "GarveVioStore"};
        // Targets 2 and 3 map to AmazonAppStore and GarveVioStore at log index 1 and 2. The cache
        // is reset first so that initialize runs again.
        for (int target = 2; target <= 3; target++) {
            setStatic(FirebaseAnalyticsWrapper.class, "_firebaseAnalytics", null);
            AmbStorePlatform.setTarget(target);
            callWrapper("initialize");
            assertEquals("setUserProperty platform=" + platforms[target - 2], logs("FirebaseAnalytics").get(target - 1));
        }
        setStatic(FirebaseAnalyticsWrapper.class, "_firebaseAnalytics", null);
        AmbStorePlatform.setTarget(4);
        callWrapper("initialize");
        // Target 4 adds no line, so the count stays at 3.
        assertEquals(3, logs("FirebaseAnalytics").size());
    }

    @Test
    public void firebasePurchaseEventsForAmazonAndGarveVioOnly() throws Exception {
        setStatic(FirebaseAnalyticsWrapper.class, "_firebaseAnalytics", null);
        launch(null);
        callWrapper("initialize");
        // Under the default target this purchase logs nothing; only Amazon and GarveVio produce
        // the two purchase events after the setUserProperty line.
        callWrapper("loggingInAppPurchaseAmazon", "gem", "USD", 0.99);
        AmbStorePlatform.setTarget(AmbStorePlatform.AMAZON_APP_STORE);
        callWrapper("loggingInAppPurchaseAmazon", "gem", "USD", 0.99);
        AmbStorePlatform.setTarget(AmbStorePlatform.GARVEVIO_STORE);
        callWrapper("loggingInAppPurchaseAmazon", "pack", "JPY", 120.0);
        List<String> events = logs("FirebaseAnalytics");
        assertEquals(3, events.size());
        assertTrue(events.get(1).startsWith("logEvent in_app_purchase_amazon "));
        for (String value : new String[] {"item_id=gem", "currency=USD", "value=0.99"}) {
            assertTrue(events.get(1).contains(value));
        }
        assertTrue(events.get(2).startsWith("logEvent in_app_purchase_garvevio "));
        assertTrue(events.get(2).contains("item_id=pack"));
    }
}
