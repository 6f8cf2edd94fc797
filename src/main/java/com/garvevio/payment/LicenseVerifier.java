/*
 * Checks whether the user owns this app by asking the GarveVio client through a custom-scheme view
 * intent and then confirming the token it issues with the server. checkLicense stores the callback
 * and launches the client, or reports disallow at once. The client answers with a verify
 * broadcast, which LicenseResultReceiver hands to handleResponse. That method decodes and parses
 * the answer, then either disallows or starts a VerifyGameAction whose LicenseVerifyCallback
 * reports allow or disallow. The callback field is shared by these steps, so a second checkLicense
 * call before a result arrives replaces the callback that result reaches.
 */
package com.garvevio.payment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.garvevio.payment.common.LicenseCheckerCallback;
import com.garvevio.payment.common.QooToast;
import com.garvevio.payment.common.model.CallbackResult;
import com.garvevio.payment.common.model.TokenResponse;
import com.garvevio.payment.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LicenseVerifier {
    private static final String logTag = "GarveVioVerify";
    private Context context;
    LicenseCheckerCallback callback;
    private String loginAction;
    private String packageName;
    private GarveVioSDK sdk;
    private String verifyAction;
    private IntentFilter filter;
    private LicenseResultReceiver receiver;

    public LicenseVerifier() {
    }

    /**
     * Returns -1 when the package is not installed; checkLicense treats any value of 0 or below as
     * not installed.
     */
    private static int getVersionCode(Context context, String packageName) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException("Package not found. could not get version code.", e);
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * Decodes the Base64 text and reads the bytes as UTF-8. Decode failures are not caught here;
     * in handleResponse they land in its catch.
     */
    public static String decodeBase64(String content) {
        try {
            return new String(Base64.decode(content, 0), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logError(e.getMessage());
            return "";
        }
    }

    private LicenseVerifier(GarveVioSDK sdk, Context context) {
        this.loginAction = GarveVioSDK.encodedPackageName + ".sdk.LOGIN";
        this.verifyAction = GarveVioSDK.encodedPackageName + ".sdk.VERIFY";
        this.context = context;
        this.packageName = this.context.getPackageName();
        this.filter = new IntentFilter();
        // The filter holds only the verify action, so the receiver hears only verification
        // results.
        this.filter.addAction(this.verifyAction);
        try {
            unregister();
            this.receiver = new LicenseResultReceiver(this);
            context.registerReceiver(this.receiver, this.filter);
        } catch (Exception e) {
        }
    }

    LicenseVerifier(GarveVioSDK sdk, Context context, byte unused) {
        this(sdk, context);
    }

    public final void unregister() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
        }
    }

    /**
     * Code 2 is checked before the token, so it disallows with result code 8 even when a token is
     * present. Otherwise an empty token gives code 2, and a token goes to the server check.
     * Example: code 0 with token "t" starts VerifyGameAction with token "t" and this package. Any
     * exception, from decoding to parsing, reaches callback.onError with its message.
     */
    protected final void handleResponse(int code, String response) {
        try {
            response = decodeBase64(response);
            Logger.logInfo("Received response from service: " + response);
            TokenResponse tokenResponse = TokenResponse.parse(response);
            CallbackResult result = new CallbackResult();
            String token;
            if (code == 2) {
                result.code = 8;
                result.msg = tokenResponse.msg;
                this.callback.disAllow(result);
                Logger.logInfo("disallow: " + tokenResponse.msg);
                return;
            } else if (TextUtils.isEmpty(tokenResponse.token)) {
                result.code = 2;
                result.msg = tokenResponse.msg;
                this.callback.disAllow(result);
                Logger.logInfo("disallow: " + tokenResponse.msg);
                return;
            } else {
                // A token was issued; confirm the purchase with the server
                token = tokenResponse.token;
                Map<String, Object> params = new HashMap<>();
                params.put("token", token);
                params.put("package_id", this.packageName);
                // The CallbackResult is passed along unfilled; LicenseVerifyCallback sets its code
                // and message when the server answers.
                new VerifyGameAction(params).execute(new LicenseVerifyCallback(this, result));
                return;
            }
        } catch (Exception e) {
            Logger.logError(e.getMessage());
            this.callback.onError(e.getMessage());
        }
    }

    /**
     * Synchronized so concurrent calls cannot interleave the callback assignment. A null callback
     * throws before anything is broadcast. The result always arrives later, through the verify
     * broadcast.
     */
    public final synchronized void checkLicense(LicenseCheckerCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback(LicenseCheckerCallback) must be not null");
        }
        this.context.sendBroadcast(new Intent(GarveVioSDK.encodedPackageName + ".sdk.LOGIN"));
        this.callback = callback;
        CallbackResult result = new CallbackResult();
        // Read before any launch so that the failure branch can tell a missing client from an old
        // one.
        int versionCode = getVersionCode(this.context, GarveVioSDK.encodedPackageName);
        this.context.sendBroadcast(new Intent(this.loginAction));
        String url = "qoohelper://verify?package=" + this.context.getPackageName() + "&sdk_version=3.4";
        Intent intent = new Intent();
        intent.setAction(GarveVioSDK.encodedPackageName + ".action.VIEW");
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(this.context.getPackageManager()) == null) {
            // An installed client below version 226 cannot handle the request
            if (versionCode <= 0 || versionCode >= 226) {
                result.code = 4;
                result.msg = "Please install GarveVio.";
            } else {
                result.code = 5;
                result.msg = "Unsupported GarveVio version,please update.";
            }
            this.callback.disAllow(result);
            QooToast.showDownloadGarveVio(this.context);
            return;
        }
        intent.setFlags(268435456);
        // Only launches the client; handleResponse gets the answer through LicenseResultReceiver.
        this.context.startActivity(intent);
    }
}
