/*
 * Stand-in for the Firebase JobDispatcher's JobService (com.firebase.jobdispatcher.JobService): a
 * Service that, when started with ACTION_EXECUTE, runs onStartJob on the main thread and stops
 * when the job reports itself finished (or onStartJob says no work is left).
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";

    private int runningJobs;

    /** Returns true while work goes on in the background, false when the job is done. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true when the job should be retried. */
    public abstract boolean onStopJob(JobParameters job);

    /** Called by the job when its work is done. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        finishOne();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            final String tag = intent.getStringExtra(EXTRA_TAG);
            final String service = getClass().getName();
            JobParameters params = new JobParameters() {
                @Override
                public String getTag() {
                    return tag;
                }

                @Override
                public String getService() {
                    return service;
                }
            };
            runningJobs++;
            if (!onStartJob(params)) {
                finishOne();
            }
        }
        return START_NOT_STICKY;
    }

    private void finishOne() {
        if (runningJobs > 0) {
            runningJobs--;
        }
        if (runningJobs == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
