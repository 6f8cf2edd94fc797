package jp.ne.obbelor.libs.notifications;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

/**
 * Job service that AmbStatusReceiverForJobDispatcher schedules; it hands the job's extras to
 * AmbNotificationService and returns 0 so the job is reported as finished.
 */
public class AmbNotificationServiceForJobDispatcher extends SimpleJobService
{
	@Override
	public int onRunJob( JobParameters params )
	{
		AmbNotificationService service = new AmbNotificationService();
		service.notify( params.getExtras(), getApplicationContext() );
		return 0;
	}
}
