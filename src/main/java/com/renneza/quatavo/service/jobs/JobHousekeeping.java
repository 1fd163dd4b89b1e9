/*
 * Runs a daily job, id 401, shortly after local midnight on any network connection. When it fires,
 * a signed-in session gets a license check. Otherwise, a stored non-empty token with no recorded
 * purchase triggers a purchase fetch. Each run then force-schedules the next one, so the chain
 * continues as long as jobs keep firing.
 */
package com.renneza.quatavo.service.jobs;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.SessionStore;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import scheduling.JobUtils;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class JobHousekeeping extends JobService {

    public static void scheduleJob(Context context, boolean force) {
        ComponentName componentName = new ComponentName(context, JobHousekeeping.class);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // This is the delay until the coming midnight. For example, at 21:30 it is 2.5 h
        // (9,000,000 ms), and the job may run up to 10 h after that.
        long time = calendar.getTimeInMillis() - new Date().getTime();
        JobInfo.Builder builder = new JobInfo.Builder(401, componentName)
                .setMinimumLatency(time) //next midnight
                .setOverrideDeadline(time + TimeUnit.HOURS.toMillis(10))
                .setRequiredNetworkType(1); //any network
        // With force the job is scheduled even if one is pending. JobScheduler replaces a pending
        // job with the same id, so no duplicate forms.
        if (force || !JobUtils.isScheduled(context, 401)) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            assert jobScheduler != null;
            jobScheduler.schedule(builder.build());
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public final boolean onStartJob(JobParameters params) {
        if (params.getJobId() == 401) {
            if (SessionStore.isLoggedIn(this, false)) {
                LicenseManager.checkLicense(this, true, false, true, null);
            } else {
                SessionStore account = new SessionStore(this);
                if (account.hasToken(false) && !account.getToken(false).isEmpty()) {
                    if (account.getPurchase() == null) {
                        LicenseManager mypsManager = new LicenseManager(this);
                        mypsManager.fetchPurchases(true, null);
                    }
                }
            }

            scheduleJob(this, true);
        }
        // False tells JobScheduler that no work remains running for this job.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // False asks the system not to retry a stopped run.
        return false;
    }
}
