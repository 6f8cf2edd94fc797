/*
 * Receives Firebase Cloud Messaging messages and turns data payloads carrying both a non-empty
 * "title" and a non-empty "body" into a system notification. Tapping it opens the app through its
 * own URL scheme. Each notification is posted under the same fixed id, so a new push replaces the
 * one still shown instead of stacking.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 *  Firebase Cloud Messaging を使い通知を取得する {@link FirebaseMessagingService} です。
 */
public class AmbGcmListenerService extends FirebaseMessagingService
{
	/**
	 * Request code of the tap PendingIntent; together with FLAG_ONE_SHOT, the intent can be sent
	 * only once.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * Fixed id shared by every push notification posted here.
	 */
	private static final int ID_OF_NOTIFICATION = 1;

	@Override
	public void onMessageReceived( RemoteMessage remoteMessage )
	{
		Map<String, String> dataMap = remoteMessage.getData();
		// Only the data map is read, so a message with no data entries posts nothing.
		if (dataMap.size() > 0) {
			String title = dataMap.get("title");
			String text = dataMap.get("body");
			// If either field is missing or empty, the message is dropped without any
			// notification.
			if( title != null && !title.isEmpty() && text != null && !text.isEmpty()) {
				sendNotification( title, text );
			}
		}
	}

	private void sendNotification( String title, String text )
	{
		String packageName = getApplicationInfo().packageName;
		Resources resources = getResources();
		int smallIcon = resources.getIdentifier("ic_notify", "drawable", packageName);
		String scheme = getString( resources.getIdentifier( "url_scheme", "string", packageName ) );
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(scheme + "://" + packageName) );
		// CLEAR_TOP closes any activities above the target if it is already in the task.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				REQUEST_CODE,
				intent,
				PendingIntent.FLAG_ONE_SHOT );
		Bitmap largeIcon = null;
		// The large icon is only decoded on Android 5.0 and later.
		if( Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT ) {
			largeIcon = BitmapFactory.decodeResource(resources, resources.getIdentifier("ic_launcher", "drawable", packageName));
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder( this )
				.setAutoCancel(true)
				.setContentTitle( title )
				.setContentText( text )
				.setSmallIcon( smallIcon )
				.setLargeIcon( largeIcon )
				.setTicker( text )
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setContentIntent( pendingIntent );

		// On Android 8.0 and later, the channel id comes from the
		// "default_notification_channel_id" string resource; without it the notification would not
		// be shown there.
		if ( Build.VERSION_CODES.O <= Build.VERSION.SDK_INT ) {
			String id = getString( resources.getIdentifier( "default_notification_channel_id", "string", packageName ) );
			builder.setChannelId( id );
		}

		NotificationManager notificationManager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
		// If no NotificationManager is returned, the notification is skipped.
		if( ( null != notificationManager ) ) {
			notificationManager.notify( ID_OF_NOTIFICATION, builder.build() );
		}
	}

}
