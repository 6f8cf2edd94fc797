/*
 * Static helpers for unit conversion, device identification, request signing, toasts, progress
 * dialogs and package queries. buildSign sorts the request parameters by key and concatenates keys
 * and values with the timestamp, the app secret and, when auth is valid, the token. It then hashes
 * the result with md5Hex. getDeviceId prefers the Android ID and otherwise uses the file-backed
 * InstallationId. The toast and progress dialog live in static fields, so one of each is tracked
 * per process.
 */
package com.garvevio.payment.util;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.garvevio.payment.GarveVioSDK;
import com.garvevio.payment.common.model.AuthInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppUtils {
    private final static String TAG = "d";
    private static String cachedString;
    private static ProgressDialog progressDialog;
    private static Toast toast;

    /**
     * Converts dp to pixels.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // applyDimension returns a float and the cast truncates: 3 dp at density 1.5 gives 4.5,
        // which is stored as 4.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Falls back to the installation ID when READ_PHONE_STATE is missing or the Android ID comes
     * back null or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        boolean isReadPhoneState = hasPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (isReadPhoneState) {
            deviceId = getAndroidId(context);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = InstallationId.getInstallationId();
        }
        return deviceId;
    }

    /**
     * Returns the MD5 of the message's default-charset bytes as 32 lowercase hex characters.
     */
    private static String md5Hex(String message) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(message.getBytes());
        byte[] digest = messageDigest.digest();
        StringBuffer md5sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            md5sb.append(Integer.toString((0xFF & digest[i]) + 0x100, 16).substring(1));
        }

        StringBuffer hexString = new StringBuffer();
        // Single-digit values get a leading 0 so each byte adds exactly two characters; for
        // example, 0x0A becomes "0a".
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(0xFF & digest[i]);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Returns null when params is null; otherwise the SDK's authInfo must be non-null. With params
     * {b=2, a=1} and timestamp 100, the hashed string starts "a1b2100", followed by the app
     * secret, then the token if auth is valid. Values are appended in their string form, so a null
     * value becomes "null".
     */
    public static String buildSign(Map<String, ?> params, long timestamp) {
        String sign = null;
        StringBuffer sb = new StringBuffer();
        AuthInfo authInfo = GarveVioSDK.get().authInfo();
        if (params != null) {
            // Entries are copied and sorted by key so the signature does not depend on map
            // iteration order.
            List<Map.Entry<String, ?>> list = new ArrayList<>(params.entrySet());
            Collections.sort(list, new EntryKeyComparator());
            for (int i = 0; i < list.size(); i++) {
                Map.Entry<String, ?> entry = list.get(i);
                sb.append(entry.getKey());
                sb.append(entry.getValue());
            }
            sb.append(timestamp);
            sb.append(authInfo.getAppSecret());

            if (authInfo.isValid()) {
                sb.append(authInfo.getToken());
            }
            sign = md5Hex(sb.toString());
            if (GarveVioSDK.isDebug()) {
                Log.d(TAG, "encode-sign:" + sign);
            }
        }
        return sign;
    }

    private static void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Does nothing for a null context or message; the latest toast is kept in the static field.
     */
    public static void showToast(Context context, CharSequence message) {
        if (context == null || message == null) return;

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Exact, case-sensitive match against every installed application's package name.
     */
    private static boolean isAppInstalled(Context context, String packName) {
        PackageManager packageManager = context.getPackageManager();
        boolean result = false;
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);
        for (ApplicationInfo info : applicationInfos) {
            String packageName = info.packageName;
            if (packageName.equals(packName)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Yields 0 when the package is not installed.
     */
    private static int getVersionCode(Context context, String pkName) {
        PackageInfo pkInfo = null;
        int versionCode = 0;
        try {
            pkInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            if (pkInfo != null)
                versionCode = pkInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Null when the lookup fails or the manifest declares no meta-data.
     */
    public static Bundle getMetaData(Context context) {
        ApplicationInfo applicationInfo = null;
        Bundle bundle = null;

        try {
            applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                bundle = applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return bundle;
    }

    /**
     * Reads the Android ID only while READ_PHONE_STATE is granted, and returns null otherwise.
     */
    private static String getAndroidId(Context context) {
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return null;
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static int getAppVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * Any existing dialog is dismissed first, even when context is null and no new one is shown;
     * the new dialog can be closed by touching outside it.
     */
    private static void showProgress(Context context) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (context == null) return;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
    }
}
