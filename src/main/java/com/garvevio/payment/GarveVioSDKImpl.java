/*
 * Concrete SDK singleton that owns one LicenseVerifier and one AuthManager, each of which
 * registers its broadcast receiver when constructed. createInstance builds it and installs it
 * through GarveVioSDK.setInstance. getInstance casts GarveVioSDK.get(), so it fails if an instance
 * of another subclass was installed.
 */
package com.garvevio.payment;

import android.content.Context;

public final class GarveVioSDKImpl extends GarveVioSDK {
    final AuthManager authManager;
    final Context context;
    final LicenseVerifier licenseVerifier;

    private GarveVioSDKImpl(Context context, String appId, String appSecret, boolean isDebug) {
        super(context, appId, appSecret, isDebug);
        this.context = context;
        // If receiver registration fails, AuthManager's constructor throws IllegalStateException,
        // while LicenseVerifier's ignores the failure.
        this.licenseVerifier = new LicenseVerifier(this, context, (byte) 0);
        this.authManager = new AuthManager(this, context, (byte) 0);
    }

    static void createInstance(Context context, String appId, String appSecret, boolean isDebug) {
        GarveVioSDK.setInstance(new GarveVioSDKImpl(context, appId, appSecret, isDebug));
    }

    public static GarveVioSDKImpl getInstance() {
        return (GarveVioSDKImpl) GarveVioSDK.get();
    }

    final Context getStoredContext() {
        return this.context;
    }

    final LicenseVerifier getLicenseVerifier() {
        return this.licenseVerifier;
    }

    final AuthManager getAuthManager() {
        return this.authManager;
    }
}
