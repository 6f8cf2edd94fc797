/*
 * Turns the extras written by AmbStatusNotification.schedule into a posted local notification. It
 * is shared by AmbNotificationServiceForJobDispatcher and AmbNotificationServiceForWakeful. The
 * keys read are "is_status", "message", "tag" and "is_sound". The app label is used as the title,
 * and the notification is posted under the stored tag with id 0, which is what
 * AmbStatusNotification.cancel and cancelAll use to remove it.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class AmbNotificationService
{
	public void notify( Bundle extras, Context context )
	{
		Log.d( "AmbNotificationService", "onHandleIntent" );
		// A missing "is_status" reads as false, so bundles from other sources are ignored.
		if( extras == null || !extras.getBoolean( "is_status" ) ) {
			return;
		}

		String message = extras.getString( "message" );
		NotificationCompat.Builder builder = createBuilder( message, context );
		// createBuilder returns null for an empty message, so nothing is posted.
		if( builder == null ) {
			return;
		}

		boolean sound = extras.getBoolean( "is_sound" );
		if( sound ) {
			// setDefaults replaces the defaults with sound only; without "is_sound" none are set.
			builder.setDefaults( Notification.DEFAULT_SOUND );
		}
		// Posting with the same tag and id 0 replaces an earlier notification for that tag.
		NotificationManagerCompat.from( context ).notify( extras.getString("tag"), 0, builder.build() );
	}

	/**
	 * Builds the notification or returns null for a null or empty message. Icons, URL scheme and
	 * channel id are resolved by resource name at run time.
	 */
	private NotificationCompat.Builder createBuilder( String message, Context context )
	{
		if( TextUtils.isEmpty( message ) ) {
			return null;
		}

		Log.d( "AmbNotificationService", "createBuilder" );
		String packageName = context.getApplicationInfo().packageName;
		Resources resources = context.getResources();
		int smallIcon = resources.getIdentifier("ic_notify", "drawable", packageName);
		Bitmap largeIcon = null;
		if( Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT ) {
			largeIcon = BitmapFactory.decodeResource(resources, resources.getIdentifier("ic_launcher", "drawable", packageName));
		}

		String scheme = context.getString( resources.getIdentifier( "url_scheme", "string", packageName ) );
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(scheme + "://" + packageName) );
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context.getApplicationContext(),
				0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT );

		NotificationCompat.Builder builder;
		// On Android 8.0 and later, the builder is created with the channel from the
		// "default_notification_channel_id" resource. Older versions take the constructor without
		// a channel.
		if( Build.VERSION_CODES.O <= Build.VERSION.SDK_INT ) {
			Log.d( "AmbNotificationService", "Oreo" );
			String id = context.getString( resources.getIdentifier("default_notification_channel_id", "string", packageName) );
			builder = new NotificationCompat.Builder( context.getApplicationContext(), id );
		}
		else {
			Log.d( "AmbNotificationService", "not Oreo" );
			builder = new NotificationCompat.Builder( context.getApplicationContext() );
		}

		builder.setAutoCancel( true )
				.setContentIntent( pendingIntent )
				.setContentText( message )
				.setContentTitle( context.getString( context.getApplicationInfo().labelRes ) )
				.setSmallIcon( smallIcon )
				.setLargeIcon( largeIcon )
				.setTicker( message );
		return builder;
	}

}
