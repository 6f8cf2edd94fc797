// Stand-in for the Facebook SDK's settings; it logs them under the tag "FacebookSdk".
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i("FacebookSdk", "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i("FacebookSdk", "addLoggingBehavior " + behavior);
    }
}
