/*
 * IntentService started by AmbStatusReceiverForWakeful. On its worker thread it passes the alarm
 * intent's extras to AmbNotificationService.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.IntentService;
import android.content.Intent;

public class AmbNotificationServiceForWakeful extends IntentService
{

	public AmbNotificationServiceForWakeful()
	{
		// The name only labels the service's worker thread.
		super( "AmbNotificationService" );
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		AmbNotificationService service = new AmbNotificationService();
		service.notify( intent.getExtras(), getApplicationContext() );
	}
}
