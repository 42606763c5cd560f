/*
 * Stand-in for the Firebase JobDispatcher (com.firebase.jobdispatcher.Driver): what carries a
 * scheduled job to its JobService.
 */
package com.firebase.jobdispatcher;

public interface Driver {
    /** Returns FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS or an error code. */
    int schedule(Job job);
}
