// Stand-in for Firebase JobDispatcher's driver: it starts a job's service in this app.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    int schedule(Job job) {
        // The service starts at once, whereas the real driver hands the job to Play services.
        Intent intent = new Intent(context, job.service).setAction(SimpleJobService.ACTION_EXECUTE);
        if (job.extras != null) intent.putExtras(job.extras);
        intent.putExtra(SimpleJobService.EXTRA_TAG, job.tag);
        return context.startService(intent) == null ? FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR
                : FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
