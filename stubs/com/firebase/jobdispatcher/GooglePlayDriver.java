/*
 * Stand-in for the Firebase JobDispatcher's GooglePlayDriver (com.firebase.jobdispatcher.GooglePlayDriver).
 * There is no Play services scheduler here: a scheduled job is started at once by starting its
 * JobService with the ACTION_EXECUTE action and the job's tag.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(context, job.getService());
        intent.setAction(JobService.ACTION_EXECUTE);
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        try {
            return context.startService(intent) != null
                    ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                    : FirebaseJobDispatcher.SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
        } catch (RuntimeException e) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
        }
    }
}
