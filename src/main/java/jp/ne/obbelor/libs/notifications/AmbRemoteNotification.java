/*
 * Obtains the Firebase push registration token and hands it to AppsFlyerService and to native
 * code. registerPushId first checks Google Play services on the Cocos2d-x activity and reports
 * failure to native code at once if they are unavailable. Otherwise it starts this service, whose
 * onHandleIntent fetches the token on a worker thread and then calls exactly one of the two native
 * callbacks.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import jp.ne.obbelor.plugins.AppsFlyerService;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 *  プッシュ通知の登録トークンを取得する {@link IntentService} です。
 *  取得したトークンを AppsFlyer とネイティブ側へ渡します。
 */
public class AmbRemoteNotification extends IntentService
{
	private static final String SENDER_ID = "YOUR_SENDER_ID";

	public AmbRemoteNotification()
	{
		super( "RemoteNotification" );
	}

	public static void registerPushId()
	{
		Activity activity = Cocos2dxHelper.getActivity();
		// PlayServicesのチェック
		int resultCode = GoogleApiAvailability.
				getInstance().
				isGooglePlayServicesAvailable( activity );

		// Any result other than SUCCESS, including an out-of-date or disabled install, is treated
		// as unavailable.
		if ( resultCode != ConnectionResult.SUCCESS ) {
			// PlayServicesが使えない
			onFailureNative( "PlayServices unavailable." );
			return;
		}

		Intent intent = new Intent( activity, AmbRemoteNotification.class );
		activity.startService( intent );
	}

	@Override
	protected void onHandleIntent( @Nullable Intent intent )
	{
		try {
			FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
			// getToken can return null while the token is still being generated, and that case is
			// reported as a failure.
			String token =  instance.getToken();

			if (TextUtils.isEmpty(token)) {
				onFailureNative("token is empty.");
			} else {
				AppsFlyerService.instanceIdListenerServiceOnTokenRefresh(token);
				onRegistrationNative(token);
			}
		} catch ( Exception e ) {
			// The reason passed on is the exception message, which may be null.
			onFailureNative( e.getMessage() );
		}
	}

	/**
	 * Callbacks implemented in native code; they run on the service's worker thread.
	 */
	private static native void onRegistrationNative( String id );
	private static native void onFailureNative( String reason );
}
