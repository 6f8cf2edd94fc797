// Stand-in for Firebase Analytics. It sends nothing: each call logs, under the tag
// "FirebaseAnalytics", what would have been reported. Like the service, it needs a context.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) throw new IllegalArgumentException("context is null");
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder values = new StringBuilder();
        for (String key : params.keySet()) values.append(' ').append(key).append('=').append(params.get(key));
        Log.i(TAG, "logEvent " + name + values);
    }
}
