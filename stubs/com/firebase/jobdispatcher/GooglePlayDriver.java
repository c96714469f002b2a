// Plain stand-in for Play services' job scheduler (a service on the phone): it hands each job to
// Android's AlarmManager, one alarm per tag, that starts the job's service.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Refuses a job whose service the manifest does not declare. */
    boolean schedule(Job job) {
        Intent intent = new Intent(context, job.service).setAction(job.tag);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return false;
        }
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only windowStart is used, as both the first delay and the repeat period; the library
        // lets the job run anywhere up to windowEnd.
        long window = job.trigger.windowStart * 1000L;
        long first = SystemClock.elapsedRealtime() + window;
        if (job.recurring) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, first, window, operation);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, first, operation);
        }
        return true;
    }
}
