// Stand-in for the cocos2d-x engine's helper: the running activity and the app's package name.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity;
    private static String sPackageName;

    public static void init(Activity activity) {
        sActivity = activity;
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getCocos2dxPackageName() {
        return sPackageName;
    }
}
