/*
 * Before Android 8.0, receives the alarm broadcast and starts AmbNotificationServiceForWakeful
 * while holding a wake lock, so the device stays awake until the service runs.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class AmbStatusReceiverForWakeful extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// The same intent is redirected to the service, so the alarm's extras reach it unchanged.
		intent.setComponent( new ComponentName( context, AmbNotificationServiceForWakeful.class ) );
		startWakefulService( context, intent );
		setResultCode( Activity.RESULT_OK );
	}
}
