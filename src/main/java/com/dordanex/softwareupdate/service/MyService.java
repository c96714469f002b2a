/*
 * Scheduled job that reads the row count of the SQLite table, that is, the packages still waiting
 * for an update. It writes that number to the launcher badge through ShortcutBadger and closes the
 * database before returning.
 */
package com.dordanex.softwareupdate.service;

import com.dordanex.softwareupdate.db.SQLite;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The hourly job that MainActivity.setStartBadger schedules: it shows the number of packages
 * waiting for an update on the launcher badge.
 */
public class MyService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        SQLite dbUpdate = new SQLite(this);
        // Every row counts, so a package stored twice adds two to the badge.
        ShortcutBadger.applyCount(this, dbUpdate.getAllitems().size());
        dbUpdate.close();
        // nothing is left running
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False asks the dispatcher not to retry a job that is stopped early.
        return false;
    }
}
