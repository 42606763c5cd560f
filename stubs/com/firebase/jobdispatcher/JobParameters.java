/*
 * Stand-in for the Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher.JobParameters):
 * what a JobService is told about the job it runs.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();

    /** The class name of the JobService. */
    String getService();
}
