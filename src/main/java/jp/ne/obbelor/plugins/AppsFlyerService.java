/*
 * Bridges the Cocos2d-x game to the AppsFlyer SDK through static calls. applicationOnCreate turns
 * on uninstall tracking and starts tracking. activityOnCreate records whether the launch intent
 * came from the app's deep link and passes that intent data on to the SDK. The track methods send
 * events through the Cocos2d-x context. The deep-link result lives in one static flag that
 * popIsOpenByDeep reads and clears, so activityOnCreate must run before the game asks for it.
 */
package jp.ne.obbelor.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class AppsFlyerService {
    private AppsFlyerService() {}

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String SENDER_ID = "YOUR_FCM_SENDER_ID";
    private static final boolean IS_ENABLED = true;

    /**
     * Set by validOpenByDeep on each activity creation and cleared by popIsOpenByDeep; it starts
     * as false.
     */
    private static boolean _isOpenByDeep;


    /**
     * [静的] Application の onCreate 時の処理
     */
    public static void applicationOnCreate(Application application) {
        AppsFlyerLib.getInstance().enableUninstallTracking(SENDER_ID);
        AppsFlyerLib.getInstance().startTracking(application, AF_DEV_KEY);
        Log.d("AppsFlyerService", "startTracking");
    }

    /**
     * [静的] Activity の onCreate 時の処理
     */
    public static void activityOnCreate(Activity activity) {
        validOpenByDeep(activity);
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }

    /**
     * [静的] トークン更新時の処理
     */
    public static void instanceIdListenerServiceOnTokenRefresh(String registrationToken) {
        // UninstallTracking for Google FCM でのuninstallのためのトークン
        AppsFlyerLib.getInstance().updateServerUninstallToken(Cocos2dxActivity.getContext().getApplicationContext(), registrationToken);
    }

    /**
     * [静的] 汎用イベントトラッキング
     */
    public static void trackEvent(String eventName) {
        Log.d("AppsFlyerService", "trackEvent: " + eventName);
        // Passes null event values, so only the event name is sent.
        AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext().getApplicationContext(), eventName, null);
    }

    /**
     * [静的] 購入完了時に発火
     */
    public static void trackPurchase(String contentId, double revenue, String currency) {
        Log.d("AppsFlyerService", String.format("trackPurchase: %s, %f, %s", contentId, revenue, currency));
        // Three parameters go into the map; the capacity of 4 is only an initial size hint.
        Map<String, Object> eventValue = new HashMap<>(4);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext().getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
    }

    /**
     * [静的] ログイン完了時に発火
     */
    public static void trackLogin() {
        Log.d("AppsFlyerService", "trackLogin");
        AppsFlyerLib.getInstance().trackEvent(Cocos2dxActivity.getContext().getApplicationContext(), "af_login", null);
    }

    /**
     * [静的] ディープリンクから起動された場合は一度だけtrueを返す
     */
    public static boolean popIsOpenByDeep() {
        // Reads the flag and then clears it, so a deep-link launch reports true only on the first
        // call after activityOnCreate. Later calls return false until another activity creation
        // sets the flag again.
        boolean isOpenByDeep = _isOpenByDeep;
        _isOpenByDeep = false;
        return isOpenByDeep;
    }


    private static void validOpenByDeep(Activity activity) {
        String uriScheme;
        Intent intent = activity.getIntent();
        Uri firstIntent = intent.getData();
        if (firstIntent == null) {
            _isOpenByDeep = false;
            return;
        }

        String uriAll = firstIntent.toString();
        if (TextUtils.isEmpty(uriAll)) {
            _isOpenByDeep = false;
            return;
        }

        // The url_scheme string resource must exist; if it doesn't, getIdentifier returns 0 and
        // getString throws.
        int key = activity.getResources().getIdentifier("url_scheme", "string", activity.getPackageName());
        uriScheme = activity.getResources().getString(key) + "://title";

        _isOpenByDeep = uriAll.startsWith(uriScheme);
    }
}
