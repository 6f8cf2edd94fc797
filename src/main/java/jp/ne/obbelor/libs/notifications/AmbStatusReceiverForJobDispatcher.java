/*
 * On Android 8.0 and later, receives the alarm broadcast set by AmbStatusNotification. It
 * schedules an immediate JobDispatcher job that runs AmbNotificationServiceForJobDispatcher with
 * the alarm's extras, so the notification is built inside a job service rather than in the
 * receiver.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

public class AmbStatusReceiverForJobDispatcher extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		Log.d( "AmbStatusReceiver", "onReceive" );
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher( new GooglePlayDriver( context ) );

		Bundle extras = intent.getExtras();
		// The job tag is the notification tag, and the full extras bundle travels with the job so
		// AmbNotificationService can read "message", "tag" and "is_sound".
		Job job = dispatcher.newJobBuilder()
				.setService( AmbNotificationServiceForJobDispatcher.class )
				.setTag( intent.getStringExtra( "tag" ) )
				.setTrigger( Trigger.NOW )
				.setExtras( extras )
				.build();
		dispatcher.schedule( job );
		// The result code only matters when the broadcast is ordered.
		setResultCode( Activity.RESULT_OK );
	}
}
