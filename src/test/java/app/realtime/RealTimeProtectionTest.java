/*
 * Drives the background service's real-time monitor under Robolectric. setUp grants the
 * notification permission, accepts the policy and mounts a shared storage dir plus the app's
 * external files dirs; after each test the test purchases are cleared. The first test loads a
 * one-line engine signature set, waits until the monitor watches a folder, and writes the same
 * content twice: without a purchase no notification appears, and after a subscription and a
 * license check one does, keyed by the file path's hashCode. The other tests feed a package-added
 * broadcast straight to the receiver, and stop one watched folder while its sibling with a shared
 * name prefix keeps being watched.
 */
package app.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.cyrovik.engine.SDK;
import com.renneza.quatavo.service.BackgroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import billing.BillingActivity;

@RunWith(RobolectricTestRunner.class)
public class RealTimeProtectionTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The grant lets the service post notifications, which the tests read back from the shadow
        // NotificationManager.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        notifications = app.getSystemService(NotificationManager.class);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("policy_accepted", true).commit();
        // a mounted shared storage, as a device has
        File storage = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        // Every external files dir is marked mounted too, so whichever storage the monitor picks
        // reports MEDIA_MOUNTED.
        for (File dir : app.getExternalFilesDirs(null)) ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
    }

    @After
    public void clearStore() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void newFileOnWatchedStorageIsScannedOnlyWhenPaid() throws Exception {
        // all-files access and an engine signature for a file holding "hello"
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File signatures = new File(app.getFilesDir(), "database/final");
        signatures.mkdirs();
        write(new File(signatures, "test.hdb"), "5d41402abc4b2a76b9719d911017c592:5:Android.Test.1\n");
        SDK.initialize(app, signatures.getAbsolutePath());
        // loadDatabase returns the number of records loaded, so zero or less means the signature
        // file was not read.
        assertTrue(SDK.loadDatabase() > 0);

        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        File folder = waitForWatchedStorage(service);
        File unpaid = new File(folder, "unpaid.txt");
        write(unpaid, "hello");
        // The notification id is the file path's hashCode; waiting three seconds without one
        // counts as the unpaid result.
        assertNull(waitForNotification(unpaid.getAbsolutePath().hashCode(), 3000));

        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.dual.v1");
        // Runs the license check against the test purchase just added, so the next file is handled
        // as a paying user's.
        BillingActivity.checkLicenseThenRun(app, true, true, null);
        File paid = new File(folder, "paid.txt");
        write(paid, "hello");
        Notification notice = waitForNotification(paid.getAbsolutePath().hashCode(), 10000);
        assertNotNull(notice);
        // onDestroy is called by hand so the monitor stops at the end of the test.
        service.onDestroy();
    }

    @Test
    public void installByUnpaidUserGivesTheUpsell() {
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fakebank"));
        // The receiver is called directly with an ACTION_PACKAGE_ADDED intent whose data is
        // package:<name>; the upsell notification's id is that package name's hashCode.
        service.realTimeMonitor.packageReceiver.onReceive(app, added);
        Notification upsell = shadowOf(notifications).getNotification("com.example.fakebank".hashCode());
        assertEquals("com.example.fakebank was installed without a scan", upsell.extras.getString(Notification.EXTRA_TITLE));
        service.onDestroy();
    }

    @Test
    public void aFolderMovedAwayStopsOnlyItsOwnTree() {
        File root = new File(app.getCacheDir(), "watched");
        new File(root, "a").mkdirs();
        new File(root, "ab").mkdirs();
        FileWatcher watcher = new FileWatcher(root.getAbsolutePath(), null);

        // "a" and "ab" begin with the same path text; the assertion checks that stopping "a"
        // leaves "ab" watched.
        FileWatcher.stopWatching(watcher, new File(root, "a").getAbsolutePath(), true);

        assertTrue(watcher.observers.containsKey(new File(root, "ab").getAbsolutePath()));
        // Stopping the root ends the watcher the test created.
        FileWatcher.stopWatching(watcher, root.getAbsolutePath(), true);
    }

    private static File waitForWatchedStorage(BackgroundService service) throws InterruptedException {
        // Waits up to about ten seconds for the monitor to register an observer, then returns the
        // first watched path; if none appears, next() throws NoSuchElementException.
        for (int i = 0; i < 100 && service.realTimeMonitor.observers.isEmpty(); i++) Thread.sleep(100);
        return new File(service.realTimeMonitor.observers.keySet().iterator().next());
    }

    private Notification waitForNotification(int id, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            // Each round sleeps 100 ms of real time for the watcher thread, then advances the main
            // looper by 600 ms, so millis counts real time only.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Notification notification = shadowOf(notifications).getNotification(id);
            if (notification != null) return notification;
        }
        return null;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
