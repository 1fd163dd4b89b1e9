package com.renneza.quatavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.renneza.quatavo.service.worker.CheckActivityWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** WorkManager keeps its instance in a static field: each test's Application gets its own. */
    @Before
    public void freshWorkManager() throws Exception {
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
    public void licenceCheckWorkerStoresWhatTheStoreReports() throws Exception {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.dual.v1");
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CheckActivityWorker.class).build();
        WorkManager.getInstance(app).enqueue(request);
        WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        for (int i = 0; i < 100 && !info.getState().isFinished(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertTrue(BillingActivity.isPaid(app));
    }
}
