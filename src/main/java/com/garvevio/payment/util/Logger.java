/*
 * Wrappers around android.util.Log that write only when Config.isDebug is set, using a fixed tag
 * unless the caller supplies one. The tagged variants replace a null message with "[null]" so Log
 * gets a non-null string.
 */
package com.garvevio.payment.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.garvevio.payment.common.Config;

public final class Logger {
    private static final String TAG = "qoo-game-sdk";

    @SuppressLint("LogNotTimber")
    public static void logInfo(String msg) {
        if (Config.isDebug) {
            Log.i(TAG, msg);
        }
    }

    @SuppressLint({"LogNotTimber"})
    private static void logWarning(String msg) {
        if (Config.isDebug)
            Log.w(TAG, msg);
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (Config.isDebug)
            Log.e(tag, orNullPlaceholder(msg));
    }

    @SuppressLint("LogNotTimber")
    public static void logException(String msg, Throwable throwable) {
        if (Config.isDebug)
            Log.e(TAG, msg, throwable);
    }

    @SuppressLint("LogNotTimber")
    public static void logError(String error) {
        if (Config.isDebug)
            Log.e(TAG, error);
    }


    public static void logDebugWithTag(String tag, String msg) {
        if (Config.isDebug)
            Log.d(tag, orNullPlaceholder(msg));
    }

    @SuppressLint({"LogNotTimber"})
    private static void logDebug(String msg) {
        if (Config.isDebug)
            Log.d(TAG, msg);
    }

    /**
     * Used only by the tagged variants; the fixed-tag methods pass the message through unchanged.
     */
    private static String orNullPlaceholder(String msg) {
        return msg == null ? "[null]" : msg;
    }

}
