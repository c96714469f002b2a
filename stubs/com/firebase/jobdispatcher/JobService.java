// Replacement for the job dispatcher library (not served): a service that runs its job when the
// driver's alarm starts it, and stops once the job has ended.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    /** Returns whether work goes on after this call; when it doesn't, the service stops. */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // There is no jobFinished here, so returning true leaves the service running until
        // something else stops it.
        if (!onStartJob(new JobParameters())) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
