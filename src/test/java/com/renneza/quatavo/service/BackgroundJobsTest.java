/*
 * Robolectric tests of background work: the boot receiver, the licence-expiry job, the
 * licence-check worker and the package-hash database. Before each test, freshWorkManager drops
 * WorkManager's static instances when they belong to an earlier test's Application. After each
 * test, clearStore removes the test purchases added to BillingClient, so no test inherits a
 * licence. Jobs, receivers and runnables are driven by calling their methods directly, not through
 * the system.
 */
package com.renneza.quatavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.renneza.quatavo.deepdetective.database.DatabaseManager;
import com.renneza.quatavo.deepdetective.database.PackageRemovalRunnable;
import com.renneza.quatavo.deepdetective.database.PackageUpdateRunnable;
import com.renneza.quatavo.receiver.BootUpReceiver;
import com.renneza.quatavo.service.jobs.JobLicenseExpire;
import com.renneza.quatavo.service.worker.CheckActivityWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import billing.BillingActivity;
import licensing.LicenseHelper;
import userapps.UserApp;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** WorkManager keeps its instance in a static field: each test's Application gets its own. */
    @Before
    public void freshWorkManager() throws Exception {
        // Returns early when there is no instance yet or the instance already uses this test's
        // Application.
        androidx.work.impl.WorkManagerImpl current = androidx.work.impl.WorkManagerImpl.getInstance();
        if (current == null || current.getApplicationContext() == app) return;
        // Otherwise both static fields are set to null by reflection, so the next
        // WorkManager.getInstance(app) initialises again for the current Application.
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field instance = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void clearStore() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void bootStartsTheServiceUnlessSwitchedOff() {
        // With default preferences a boot starts BackgroundService. getNextStartedService also
        // removes the intent it returns, so the null below sees only what the second boot started.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Setting device_boot to false is what stops the second boot from starting the service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("device_boot", false).commit();
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void licenceNoticeTwoDaysAheadThenRevokedWithoutActivation() {
        // The notification permission is granted up front, so a missing permission is not why a
        // notification is absent.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.dual.v1");
        // A yearly subscription in the test store, then a licence check, makes the app premium
        // before the job runs.
        BillingActivity.checkLicenseThenRun(app, true, true, null);
        assertTrue(LicenseHelper.isPremium(app));
        // a licence activated by key leaves its expiry date stored
        String inThreeDays = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3)));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("expire_date", inThreeDays).commit();
        JobLicenseExpire job = Robolectric.setupService(JobLicenseExpire.class);
        // onStartJob is called directly with parameters that carry only the job id, 402.
        job.onStartJob(jobParameters(402));
        // the date's midnight is two whole days and some hours away
        assertEquals("Your licence expires in 2 days", shadowOf(notifications).getNotification(1002).extras.getString("android.title"));
        // After the notice, job 402 is still pending with JobScheduler.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(402));

        // neither signed in nor activated: the premium flag is taken away
        notifications.cancelAll();
        // Without an expire_date the second run posts no notice 1002 and clears the premium flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("expire_date").commit();
        job.onStartJob(jobParameters(402));
        assertNull(shadowOf(notifications).getNotification(1002));
        assertFalse(LicenseHelper.isPremium(app));
    }

    @Test
    public void licenceCheckWorkerStoresWhatTheStoreReports() throws Exception {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.dual.v1");
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CheckActivityWorker.class).build();
        WorkManager.getInstance(app).enqueue(request);
        // WorkInfo is a snapshot, so each round fetches it again. The loop allows up to 100 rounds
        // of 100 ms while idling the main looper, and stops once the state is finished.
        WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        for (int i = 0; i < 100 && !info.getState().isFinished(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // A succeeded run leaves the paid state set from the subscription the test store reports.
        assertTrue(BillingActivity.isPaid(app));
    }

    @Test
    public void databaseStoresAndRemovesAPackageHash() {
        DatabaseManager manager = new DatabaseManager(app);
        UserApp userApp = new UserApp("com.example.banking", 1L);
        userApp.packageSha256 = "570227bae94d9bd2e126cc2fad502a9d69c4ad428d56862b8360dd8b02f606e8";
        // Both runnables are run inline with run(), so the DAO lookups that follow see their
        // writes at once.
        new PackageUpdateRunnable(manager, userApp).run();
        assertEquals(userApp.packageSha256, manager.userAppDao.findByPackageName("com.example.banking").packageSha256);
        new PackageRemovalRunnable(manager, "com.example.banking").run();
        // Removing by package name deletes the row, so the lookup returns null.
        assertNull(manager.userAppDao.findByPackageName("com.example.banking"));
    }

    /**
     * Builds JobParameters through its full constructor with only the job id given; every other
     * argument is null, zero or false.
     */
    private static JobParameters jobParameters(int id) {
        return new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null);
    }
}
