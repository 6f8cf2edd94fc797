// Stand-in for Firebase JobDispatcher's job service: a start with ACTION_EXECUTE runs onRunJob
// with the job's tag and extras, then the service stops.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class SimpleJobService extends Service {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    public abstract int onRunJob(JobParameters params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            String tag = extras.getString(EXTRA_TAG);
            extras.remove(EXTRA_TAG);
            onRunJob(new JobParameters(tag, extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
