package com.zentalin.ilark.push;

import android.os.Handler;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Job target for the token job. It does no work of its own and only reports the job finished from
 * a main-thread handler.
 */
public class MyJobService extends JobService {

    Handler handler = new Handler();

    //Runnable로 Job 생성하고 실행
    final Runnable jobRunnable = new Runnable() {
        public void run() {
            doJob(jobParameters);
        }
    };

    JobParameters jobParameters;

    public void doJob(JobParameters jobParameters){

        try{

            this.jobFinished(jobParameters, true);

        }catch (Exception e) {

        }

    }

    /**
     * Keeps the parameters for the posted runnable. Returning false tells the dispatcher no work
     * is pending.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        jobParameters = job;

        // After onStartJob, do the work in the Runnable
        handler.postDelayed(jobRunnable, 0);

        // Answers the question: "Is there still work going on?"
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // Answers the question: "Should this job be retried?"
        return true;
    }
}
