/*
 * Schedules a one-off job with id 400 due within three seconds, and when the scheduler runs it,
 * starts BackgroundService in the foreground and reports the job done at once.
 */
package com.renneza.quatavo.service.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.service.BackgroundService;

public class JobBoot extends JobService {

    public static void scheduleBootJob(Context context) {
        ComponentName componentName = new ComponentName(context, JobBoot.class);
        // Id 400 must match the check in onStartJob, and scheduling again with it replaces any
        // pending job.
        JobInfo.Builder builder = new JobInfo.Builder(400, componentName);
        // 3 * 1000 ms: the job runs no later than three seconds after scheduling.
        builder.setOverrideDeadline(3 * 1000);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters.getJobId() == 400)
            try {
                ContextCompat.startForegroundService(this, new Intent(this, BackgroundService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        // False means the work is already finished, so onStopJob has nothing to stop.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
