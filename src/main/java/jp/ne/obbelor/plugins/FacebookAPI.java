/*
 * Wraps Facebook login and app-event logging for the Cocos2d-x game through static calls.
 * applicationOnCreate activates app events. activityOnCreate creates the event logger and
 * registers a login callback, and onActivityResult must be forwarded to this class for that
 * callback to fire. login starts the read-permission login and clears _isLoginEnd, and the
 * callback sets it back on success, cancel or error, so the game can poll isLoginEnd until the
 * flow finishes.
 */
package jp.ne.obbelor.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class FacebookAPI {
    private FacebookAPI() {}

    private static AppEventsLogger _logger;
    private static CallbackManager _callbackManager;
    private static boolean _isInit;

    /**
     * True while no login is in progress: login sets it to false, and every callback outcome sets
     * it back to true.
     */
    private static boolean _isLoginEnd = true;

    public static void login() {
        // Skips a new login only when one has been started before and a current token exists. The
        // first call always starts the login flow, even when a saved token is present.
        if (_isInit && AccessToken.getCurrentAccessToken() != null) {
            return;
        }
        _isInit = true;
        _isLoginEnd = false;

        LoginManager.getInstance().logInWithReadPermissions((Activity) Cocos2dxActivity.getContext(), Arrays.asList("public_profile"));
    }

    public static void logout() { LoginManager.getInstance().logOut(); }

    public static boolean isLoginEnd() { return _isLoginEnd; }

    /**
     * Returns the current profile id, or an empty string when there is no access token or no
     * current profile yet.
     */
    public static String getUserId() {
        String userId = "";

        Log.d("FacebookAPIForAndroid::getUserId", "1");
        if (AccessToken.getCurrentAccessToken() != null) {
            Log.d("FacebookAPIForAndroid::getUserId", "2");
            if (Profile.getCurrentProfile() != null) {
                Log.d("FacebookAPIForAndroid::getUserId", "3");
                userId = Profile.getCurrentProfile().getId();
                Log.d("FacebookAPIForAndroid::getUserId", "4");
            }
        }

        return userId;
    }

    public static String getAccessToken() {
        String accessToken = "";

        if (AccessToken.getCurrentAccessToken() != null) {
            accessToken = AccessToken.getCurrentAccessToken().getToken();
        }

        return accessToken;
    }

    public static void applicationOnCreate(Application application) {
        AppEventsLogger.activateApp(application);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    public static void activityOnCreate(Activity activity) {
        // activityOnCreate must run before onActivityResult or trackEvent, because they use these
        // fields without null checks.
        _logger = AppEventsLogger.newLogger(activity);

        _callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(_callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    _isLoginEnd = true;
                }
                @Override
                public void onCancel() {
                    _isLoginEnd = true;
                }
                @Override
                public void onError(FacebookException e) {
                    _isLoginEnd = true;
                }
            });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void trackEvent(String eventName) {
        _logger.logEvent(eventName);
    }
}
