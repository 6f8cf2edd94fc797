/*
 * Schedules local notifications through AlarmManager, keyed by a caller-chosen tag. Each tag's
 * PendingIntent request code is stored in a SQLite table so that a later cancel can rebuild a
 * matching PendingIntent. When an alarm fires, it reaches AmbStatusReceiverForJobDispatcher
 * (Android 8.0+) or AmbStatusReceiverForWakeful, which leads to AmbNotificationService posting the
 * notification under the same tag. The constructor opens the database and needs the Cocos2d-x
 * activity; end() closes it, after which the object cannot be used.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 通知をスケジュール・キャンセルする。
 * スケジュールした通知のタグとリクエストコードは SQLite に保存する。
 */
public class AmbStatusNotification extends SQLiteOpenHelper
{
	private static final String     DB_NAME    = "jpneambition_sn.sqlite";
	private static final int        DB_VERSION = 1;
	/**
	 * Next request code for a tag not yet stored; it starts one above the largest stored code, so
	 * new tags never reuse a live code.
	 */
	private              int        _requestCode;
	private              SQLiteDatabase _db;

	public AmbStatusNotification()
	{
		super( Cocos2dxHelper.getActivity().getApplicationContext(), DB_NAME, null, DB_VERSION );
		// 適当に 1 始まりにする（保存済みのリクエストコードがあればその次から）
		_requestCode = 1;
		// The first open runs onCreate, so the table exists before the query.
		_db = getWritableDatabase();
		// MAX over an empty table still returns one row holding NULL, which getInt reads as 0, so
		// _requestCode becomes 1; with a stored maximum of 5 it becomes 6.
		Cursor cursor = _db.rawQuery( "SELECT MAX(request_code) FROM status_notification;", null );
		if( cursor.moveToFirst() ) {
			_requestCode += cursor.getInt( 0 );
		}
		cursor.close();
	}

	public void end()
	{
		_db.close();
	}

	@Override
	public void onCreate( SQLiteDatabase db )
	{
		// With tag as the primary key there is one row per tag, so REPLACE in schedule overwrites
		// a tag's earlier row.
		String sql = "CREATE TABLE status_notification (" +
						"tag TEXT NOT NULL DEFAULT '' PRIMARY KEY," +
						" request_code INTEGER NOT NULL DEFAULT 0);";
		db.execSQL( sql );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// An upgrade drops all stored tags, so alarms set before it can no longer be found by
		// cancel or cancelAll.
		String sql = "DROP TABLE status_notification;";
		db.execSQL(sql);
		onCreate( db );
	}

	/***
	 * 通知をスケジュールする。
	 */
	public void schedule( String tag, double second, String message, boolean isSound )
	{
		Activity context = Cocos2dxHelper.getActivity();
		Intent intent = createIntent( context );
		intent.putExtra("is_status", true );
		intent.putExtra( "message", message );
		intent.putExtra( "tag", tag );
		intent.putExtra( "is_sound", isSound );

		// 同じタグが予約済みならそのリクエストコードを使い、古いアラームを置き換える
		Cursor cursor = _db.rawQuery( "SELECT request_code FROM status_notification WHERE tag=?;", new String[] { String.valueOf( tag ) } );
		int requestCode = cursor.moveToFirst() ? cursor.getInt( 0 ) : _requestCode;
		cursor.close();

		PendingIntent pendingIntent = createPendingIntent( context, intent, requestCode );
		Log.d( "AmbStatusNotification", "pendingIntent:" + pendingIntent.toString() );

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( System.currentTimeMillis() );
		// Seconds are rounded to whole numbers, e.g. 90.4 becomes 90 and 90.5 becomes 91.
		calendar.add( Calendar.SECOND, (int)Math.round( second ) );
		long trigger = calendar.getTimeInMillis();
		Log.d( "AmbStatusNotification", "notification:" + calendar.toString() );

		AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		// RTC uses wall-clock time and does not wake the device; since Android 4.4, set() may
		// deliver the alarm late.
		alarmManager.set(AlarmManager.RTC, trigger, pendingIntent );

		String sql = "REPLACE INTO status_notification VALUES(?, ?);";
		_db.execSQL( sql, new Object[] { String.valueOf( tag ), requestCode } );

		// The counter advances on every call, even when a stored code was reused, so codes stay
		// unique but may skip numbers.
		_requestCode++;
	}

	/***
	 * 通知をすべてキャンセルする。
	 */
	public void cancelAll()
	{
		// For each stored tag, removes the shown notification (tag, id 0) and the pending alarm,
		// then clears the table; an empty table returns without touching the system services.
		Cursor cursor = _db.rawQuery( "SELECT tag,request_code FROM status_notification;", null );

		if( !cursor.moveToFirst() ) {
			cursor.close();
			return;
		}

		Activity context = Cocos2dxHelper.getActivity();
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from( context.getApplicationContext() );
		AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );

		do {
			notificationManagerCompat.cancel( cursor.getString( 0 ), 0 );
			// PendingIntent matching ignores extras, so a bare intent for the same receiver class
			// with the stored request code finds the scheduled alarm.
			PendingIntent pendingIntent = createPendingIntent( context, createIntent( context ), cursor.getInt( 1 ) );
			alarmManager.cancel( pendingIntent );
		} while( cursor.moveToNext() );

		cursor.close();
		_db.execSQL( "DELETE FROM status_notification;" );
	}

	/***
	 * 指定した通知をキャンセルする。
	 */
	public void cancel( String tag )
	{
		// A tag with no stored row is ignored, even if a notification with that tag is still
		// shown.
		String sql = "SELECT request_code FROM status_notification WHERE tag=?;";
		Cursor cursor = _db.rawQuery( sql, new String[] { String.valueOf( tag ) } );
		if( !cursor.moveToFirst() ) {
			cursor.close();
			return;
		}

		Activity context = Cocos2dxHelper.getActivity();
		PendingIntent pendingIntent = createPendingIntent( context, createIntent( context ), cursor.getInt( 0 ) );
		cursor.close();
		NotificationManagerCompat.from( context.getApplicationContext() ).cancel( tag, 0 );
		AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		alarmManager.cancel( pendingIntent );

		sql = "DELETE FROM status_notification WHERE tag=?;";
		_db.execSQL( sql, new Object[] { String.valueOf( tag ) } );
	}

	private Intent createIntent( Activity context )
	{
		Intent intent;

		// On Android 8.0 and later, the alarm goes to the JobDispatcher receiver, which queues a
		// job; earlier versions use the wakeful receiver, which starts a service directly.
		if( Build.VERSION_CODES.O <= Build.VERSION.SDK_INT ) {
			intent = new Intent( context.getApplicationContext(), AmbStatusReceiverForJobDispatcher.class );
		}
		else {
			intent = new Intent( context.getApplicationContext(), AmbStatusReceiverForWakeful.class );
		}

		return intent;
	}

	private PendingIntent createPendingIntent( Activity context, Intent intent, int requestCode )
	{
			// FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras
			// with those of the latest intent.
			return PendingIntent.getBroadcast(
						context.getApplicationContext(),
						requestCode,
						intent,
						PendingIntent.FLAG_UPDATE_CURRENT );
	}
}
