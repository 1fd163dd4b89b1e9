/*
 * Checks what the DeviceStatus application sets up when it starts, and how BillingActivity's plan
 * queries follow the purchases in the test billing store. The first test reads the notification
 * channels, the tagged signature-check work, the updater URL preference and the paid and
 * screen-protection flags on a fresh start. The second test adds a subscription and runs the
 * license check, then removes it and runs the check again. The @After hook empties the test store
 * so a purchase from one test can't reach another.
 */
package com.renneza.quatavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingActivity;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    @After
    public void clearStore() {
        // Test purchases live in the billing client's static store, so they must be cleared or the
        // next test would start already paid.
        BillingClient.clearTestPurchases();
    }

    @Test
    public void startSetsUpTheAppUnpaid() throws Exception {
        DeviceStatus app = (DeviceStatus) RuntimeEnvironment.getApplication();
        // The static instance must be the same object Robolectric created as the application.
        assertSame(app, DeviceStatus.instance);
        NotificationManagerCompat notifications = NotificationManagerCompat.from(app);
        assertNotNull(notifications.getNotificationChannel("com.renneza.quatavo_widget"));
        assertNotNull(notifications.getNotificationChannel("com.renneza.quatavo_live_scan"));
        // get() waits on the future; the check only needs WorkManager to answer for the tag, and
        // an empty list would also pass.
        assertNotNull(WorkManager.getInstance(app).getWorkInfosByTag("tag-signature-check").get());
        // this package has no updater module
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("module_updater_url", null));
        assertFalse(BillingActivity.isPaid(app));
        assertFalse(app.screenProtectionActive);
    }

    @Test
    public void planFollowsWhatTheStoreReports() {
        DeviceStatus app = (DeviceStatus) RuntimeEnvironment.getApplication();
        // The assertions below show this product id gives a paid plan that is a government plan of
        // Year type and not lifetime.
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.gov.dual.v1");
        boolean[] done = {false};
        // The callback only sets a flag, and checking it on the next line shows the callback ran
        // before checkLicenseThenRun returned.
        BillingActivity.checkLicenseThenRun(app, true, true, v -> done[0] = true);
        assertTrue(done[0]);
        assertTrue(BillingActivity.isPaid(app));
        assertTrue(BillingActivity.isGovPlan(app));
        assertEquals(BillingActivity.SubscriptionType.Year, BillingActivity.getSubscriptionType(app));
        assertFalse(BillingActivity.isLifetimePlan(app));

        // the purchase is gone from the store: the next check takes the plan away
        BillingClient.clearTestPurchases();
        // A ClickHandler as the callback here; only the plan flags are checked afterwards, and
        // both must have turned off.
        BillingActivity.checkLicenseThenRun(app, true, true, new app.base.ClickHandler(app, 0, null));
        assertFalse(BillingActivity.isPaid(app));
        assertFalse(BillingActivity.isGovPlan(app));
    }
}
