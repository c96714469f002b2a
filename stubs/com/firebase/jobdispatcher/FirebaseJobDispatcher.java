// Replacement for the job dispatcher library (not served): hands jobs to its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        // Throws IllegalStateException here, whereas the library throws its
        // ScheduleFailedException.
        if (!driver.schedule(job)) {
            throw new IllegalStateException("job not scheduled: " + job.tag);
        }
    }
}
