/*
 * Sets up Firebase Analytics once with a platform user property and logs purchase events only for
 * the Amazon and GarveVio store builds. initialize stores the instance in a static field that
 * loggingInAppPurchaseAmazon needs, so purchases are dropped until initialize has succeeded.
 */
package jp.ne.obbelor.plugins;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.ne.obbelor.libs.AmbStorePlatform;

import org.cocos2dx.lib.Cocos2dxHelper;

class FirebaseAnalyticsWrapper {
    private static FirebaseAnalytics _firebaseAnalytics;

    private static void initialize() {
        if (_firebaseAnalytics != null) return;

        // If getInstance throws, the field stays null and the next call to initialize tries again.
        try {
            _firebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxHelper.getActivity());
        } catch (Exception e) {
            return;
        }

        // Targets other than the three listed set no platform property.
        switch (AmbStorePlatform.getTarget()) {
            case AmbStorePlatform.GOOGLE_PLAY:
                _firebaseAnalytics.setUserProperty("platform", "GooglePlay");
                break;
            case AmbStorePlatform.AMAZON_APP_STORE:
                _firebaseAnalytics.setUserProperty("platform", "AmazonAppStore");
                break;
            case AmbStorePlatform.GARVEVIO_STORE:
                _firebaseAnalytics.setUserProperty("platform", "GarveVioStore");
                break;
            default:
                break;
        }
    }

    private static void loggingInAppPurchaseAmazon(@NonNull String itemId, @NonNull String currency, double value) {
        if (_firebaseAnalytics == null) {
            return;
        }

        final Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        b.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        b.putDouble(FirebaseAnalytics.Param.VALUE, value);

        // Google Play and any other target log nothing. The bundle carries the item id, currency
        // and value.
        switch (AmbStorePlatform.getTarget()) {
            case AmbStorePlatform.AMAZON_APP_STORE:
                _firebaseAnalytics.logEvent("in_app_purchase_amazon", b);
                break;
            case AmbStorePlatform.GARVEVIO_STORE:
                _firebaseAnalytics.logEvent("in_app_purchase_garvevio", b);
                break;
            default:
                break;
        }
    }
}
