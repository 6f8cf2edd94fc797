/*
 * Application entry point. It sets the store target from the build config, starts the AppsFlyer
 * and Facebook plugins with the application, and on Android O or later registers the default
 * notification channel.
 */
package jp.ne.obbelor.bungomayoi;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.garvevio.bungotales.gp.R;

import jp.ne.obbelor.libs.AmbStorePlatform;
import jp.ne.obbelor.plugins.AppsFlyerService;
import jp.ne.obbelor.plugins.FacebookAPI;

public class AppApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The store target is set before either plugin starts, within the same onCreate.
		AmbStorePlatform.setTarget( BuildConfig.AMB_TARGET_STORE_PLATFORM );
		AppsFlyerService.applicationOnCreate( this );
		FacebookAPI.applicationOnCreate( this );

		// 通知は O 以降 default_notification_channel_id のチャンネルに送られる
		if( Build.VERSION_CODES.O <= Build.VERSION.SDK_INT ) {
			// The channel's visible name is the app name, at default importance. Its id must equal
			// default_notification_channel_id, because notifications are routed to that id.
			NotificationChannel channel = new NotificationChannel(
					getString( R.string.default_notification_channel_id ),
					getString( R.string.app_name ),
					NotificationManager.IMPORTANCE_DEFAULT );
			// Creating a channel that already exists is allowed, so running this on every process
			// start raises no error.
			getSystemService( NotificationManager.class ).createNotificationChannel( channel );
		}
	}
}
