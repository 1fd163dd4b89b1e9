/*
 * Runs a daily job, id 402, around 14:00 local time and warns about an expiring premium license
 * with a notification that opens MYPSMain. For signed-in premium users without a lifetime
 * activation, it takes the day count from the stored activation record and notifies only at 6, 2
 * or 0 days left. For premium users who are not signed in but are activated in settings, it reads
 * the expire_date preference instead and notifies whenever that date parses. Premium users who are
 * neither signed in nor activated lose premium, and every job 402 run reschedules the next one.
 */
package com.renneza.quatavo.service.jobs;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.android.R;
import com.renneza.quatavo.service.BackgroundService;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.SessionStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.notification.NotificationChannels;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import licensing.LicenseHelper;

import model.AccountInfo;

import scheduling.JobUtils;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class JobLicenseExpire extends JobService {

    public static void scheduleJob(Context context, boolean force) {
        ComponentName componentName = new ComponentName(context, JobLicenseExpire.class);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // From 14:00 onward today's slot has passed, so the target moves to tomorrow. For example,
        // at 09:15 the delay is 4 h 45 min, and at 16:00 it is 22 h.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 14) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long tempTime = calendar.getTimeInMillis() - new Date().getTime();
        JobInfo.Builder builder = new JobInfo.Builder(402, componentName)
                .setMinimumLatency(tempTime) //next @2pm
                .setOverrideDeadline(tempTime + TimeUnit.HOURS.toMillis(3));
        // Without force, a pending 402 job is kept, so repeated calls do not push its time back.
        if (force || !JobUtils.isScheduled(context, 402)) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            assert jobScheduler != null;
            jobScheduler.schedule(builder.build());
        }
    }

    @Override
    public final boolean onStartJob(JobParameters params) {
        if (params.getJobId() == 402) {
            if (LicenseHelper.isPremium(this)) {
                if (SessionStore.isLoggedIn(this, false)) {
                    if (!hasLifetimeLicense()) {
                        long difference = GetDifferenceTime();
                        // A -1 matches none of these values, so no notification is posted. For
                        // example, 6 days left notifies but 5 does not.
                        if (difference == 0 || difference == 2 || difference == 6) {
                            NotificationCompat.Builder mBuilder = BackgroundService.createNotification(JobLicenseExpire.this, "notify_expire", getString(R.string.expiring_license), NotificationChannels.NotificationPriority.DEFAULT);
                            // Zero days left means less than a day remains, which is shown with
                            // the hours string. Otherwise the count fills the days template.
                            mBuilder.setContentTitle((difference == 0) ? getString(R.string.expires_hours) : String.format(getString(R.string.expires_days), String.valueOf(difference)));
                            mBuilder.setContentText(getString(R.string.press_to_view));
                            // FLAG_IMMUTABLE exists from API 23, so older devices get only
                            // FLAG_UPDATE_CURRENT.
                            if (Build.VERSION.SDK_INT >= 23) {
                                mBuilder.setContentIntent(PendingIntent.getActivity(JobLicenseExpire.this, 0, new Intent(JobLicenseExpire.this, MYPSMain.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                            } else
                                mBuilder.setContentIntent(PendingIntent.getActivity(JobLicenseExpire.this, 0, new Intent(JobLicenseExpire.this, MYPSMain.class), PendingIntent.FLAG_UPDATE_CURRENT));
                            mBuilder.setShowWhen(false);
                            // Posting is skipped silently when POST_NOTIFICATIONS is not granted.
                            // The fixed id 1002 makes each warning replace the previous one.
                            if (ContextCompat.checkSelfPermission(JobLicenseExpire.this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                                NotificationManagerCompat.from(JobLicenseExpire.this).notify(1002, mBuilder.build());
                        }
                    }
                } else if (Settings.isActivated(this)) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    String ExpireDate = sharedPreferences.getString("expire_date", "");
                    @SuppressLint("SimpleDateFormat")
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    assert ExpireDate != null;
                    // Both an empty value and "0" mean no date is stored, so nothing is shown.
                    if (!ExpireDate.isEmpty() && !ExpireDate.equals("0")) {
                        // Any failure in here, such as an unparsable date, skips the notification
                        // for this run.
                        try {
                            long date = new Date().getTime();
                            long compareDate = dateFormat.parse(ExpireDate).getTime();
                            // Parsed dates fall at local midnight and toDays truncates. For
                            // example, at 14:00 with tomorrow's date, 10 h remain, giving 0 and
                            // the hours title. A past date gives 0 or a negative count, and no day
                            // filter applies in this branch.
                            long difference = TimeUnit.MILLISECONDS.toDays(compareDate - date);
                            NotificationCompat.Builder mBuilder = BackgroundService.createNotification(JobLicenseExpire.this, "notify_expire", getString(R.string.expiring_license), NotificationChannels.NotificationPriority.DEFAULT);
                            mBuilder.setContentTitle((difference == 0) ? getString(R.string.expires_hours) : String.format(getString(R.string.expires_days), String.valueOf(difference)));
                            mBuilder.setContentText(getString(R.string.press_to_view));
                            if (Build.VERSION.SDK_INT >= 23) {
                                mBuilder.setContentIntent(PendingIntent.getActivity(JobLicenseExpire.this, 0, new Intent(JobLicenseExpire.this, MYPSMain.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                            } else
                                mBuilder.setContentIntent(PendingIntent.getActivity(JobLicenseExpire.this, 0, new Intent(JobLicenseExpire.this, MYPSMain.class), PendingIntent.FLAG_UPDATE_CURRENT));
                            mBuilder.setShowWhen(false);
                            if (ContextCompat.checkSelfPermission(JobLicenseExpire.this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                                NotificationManagerCompat.from(JobLicenseExpire.this).notify(1002, mBuilder.build());
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    // This user is neither signed in nor activated, so premium is switched off,
                    // and later runs skip every branch while isPremium stays false.
                    LicenseHelper.setPremium(JobLicenseExpire.this, false, null);
                }
            }
            scheduleJob(this, true);
        }
        return false;
    }

    /** Days until the stored activation expires, or -1 if unknown or already expired. */
    private long GetDifferenceTime() {
        Gson gson = new Gson();
        long difference = -1;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(JobLicenseExpire.this);
        String activation = preferences.getString("user_activation", "");
        if (activation == null || activation.isEmpty()) return difference;
        try {
            AccountInfo activationRecord = gson.fromJson(preferences.getString("user_activation", ""), AccountInfo.class);
            // A record that parses to null is removed from preferences. The thrown
            // NullPointerException is caught below, and -1 is returned.
            if (activationRecord == null) {
                preferences.edit().remove("user_activation").apply();
                throw new NullPointerException();
            }
            // A bad or missing expiry date is caught and logged below, and the method returns -1.
            try {
                long time = new Date().getTime();
                // Expiry falls at local midnight of the stored date and the count truncates. For
                // example, at 14:00 with a date two days ahead, 34 h remain and 1 is returned.
                long expireDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(activationRecord.getExpiryDate()).getTime();
                if (expireDate > time) {
                    difference = TimeUnit.MILLISECONDS.toDays(expireDate - time);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (NullPointerException e) {
        }
        return difference;
    }

    /** Whether the signed-in account's activation never expires. */
    private boolean hasLifetimeLicense() {
        try {
            // Any NullPointerException here, such as from a missing activation, counts as not
            // lifetime, so the day check still runs.
            return new SessionStore(this).getActivation().isLifetime();
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return false;
    }
}
