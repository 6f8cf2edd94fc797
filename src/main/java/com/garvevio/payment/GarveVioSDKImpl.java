package com.garvevio.payment;

import android.content.Context;

public final class GarveVioSDKImpl extends GarveVioSDK {
    final AuthManager authManager;
    final Context context;
    final LicenseVerifier licenseVerifier;

    private GarveVioSDKImpl(Context context, String publicKey, String appId, boolean isDebug) {
        super(context, publicKey, appId, isDebug);
        this.context = context;
        this.licenseVerifier = new LicenseVerifier(this, context, (byte) 0);
        this.authManager = new AuthManager(this, context, (byte) 0);
    }

    static void initialize2(Context context, String publicKey, String appId, boolean isDebug) {
        GarveVioSDK.setInstance(new GarveVioSDKImpl(context, publicKey, appId, isDebug));
    }

    public static GarveVioSDKImpl clearInstance() {
        return (GarveVioSDKImpl) GarveVioSDK.get();
    }

    final Context createApiClient() {
        return this.context;
    }

    final LicenseVerifier flushInterceptors() {
        return this.licenseVerifier;
    }

    final AuthManager getActivityContext() {
        return this.authManager;
    }
}
