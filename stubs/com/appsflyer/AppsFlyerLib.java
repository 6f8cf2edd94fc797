// Stand-in for the AppsFlyer SDK (ad attribution). It sends nothing: each call logs, under the
// tag "AppsFlyerLib", what the SDK would have reported.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void enableUninstallTracking(String senderId) {
        Log.i(TAG, "enableUninstallTracking " + senderId);
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking " + application.getPackageName() + " " + devKey);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "sendDeepLinkData " + activity.getIntent().getData());
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken " + token);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
