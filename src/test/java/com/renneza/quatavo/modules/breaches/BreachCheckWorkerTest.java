/*
 * Tests BreachCheckWorker and the breach screens against StandInServer, which serves records from
 * the stubs/data folder on a free local port written to the server_url preference. Each test
 * starts the server with the policy accepted and notification permission granted, then stops it
 * and clears test purchases afterward. The worker runs directly through doWork with hand-built
 * WorkerParameters. Paid checks store the breaches found for each address in AppPreferences and
 * post a notification, and a later check counts only breaches not stored before.
 */
package com.renneza.quatavo.modules.breaches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.breach.BreachEntry;
import billing.AppPreferences;
import billing.BillingActivity;

import com.android.billingclient.api.BillingClient;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.activity.security.ActivityBreachesList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BreachCheckWorkerTest {
    private static final String ALICE = "alice@example.com";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DeviceStatus app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (DeviceStatus) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        startServer(new File("stubs/data"));
        prefs.edit().putBoolean("policy_accepted", true).commit();
        // The notification permission is granted so that the worker's notification can be posted
        // and counted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        BillingClient.clearTestPurchases();
    }

    /**
     * Starting on port 0 lets the server pick a free port, which is then written to server_url so
     * the worker's requests reach it. Calling this again rewrites server_url with the new port.
     */
    private void startServer(File data) throws Exception {
        int port = StandInServer.start(0, data);
        prefs.edit().putString("server_url", "http://127.0.0.1:" + port).commit();
    }

    /**
     * Adds a test purchase, runs the license check, and asserts that the app now counts as paid,
     * so later failures cannot come from a missing license.
     */
    private void pay() {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.dual.v1");
        BillingActivity.checkLicenseThenRun(app, true, true, null);
        assertTrue(BillingActivity.isPaid(app));
    }

    static WorkerParameters parameters(Data input, String... tags) {
        // The executor Runnable::run runs each task on the calling thread. The other collaborators
        // are zero, null, or a lambda that returns null.
        return new WorkerParameters(UUID.randomUUID(), input, Arrays.asList(tags), new WorkerParameters.RuntimeExtras(),
                0, 0, Runnable::run, null, null, (context, id, data) -> null, null);
    }

    /**
     * Calls doWork on the test thread, so the result, stored entries and notifications can be
     * checked right after it returns.
     */
    private ListenableWorker.Result check(Data input, String... tags) {
        return new BreachCheckWorker(app, parameters(input, tags)).doWork();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void paidCheckStoresAndNotifiesThenAddsOnlyNewBreaches() throws Exception {
        pay();
        new AppPreferences(app).putStringList("observed_mails", Collections.singletonList(ALICE));
        // a token the server did not issue: the check signs in again once and goes on
        prefs.edit().putString("key_cloud_token", "expired").commit();

        ListenableWorker.Result result = check(Data.EMPTY, "tag-breach-check-worker");

        assertTrue(result.getOutputData().getBoolean(ALICE, false));
        assertNotEquals("expired", prefs.getString("key_cloud_token", ""));
        // The stub records for ALICE yield two stored breaches, and the notification text contains
        // 2.
        assertEquals(2, new AppPreferences(app).getList(BreachEntry.class, ALICE).size());
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("2"));

        // the server now lists a third breach: only that one is new
        File data = folder.newFolder("data");
        copy(new File("stubs/data"), data);
        File records = new File(data, "breaches/" + ALICE + ".json");
        JSONArray array = new JSONArray(new String(Files.readAllBytes(records.toPath()), StandardCharsets.UTF_8));
        array.put(array.getJSONObject(0).put("Title", "Third breach").put("BreachDate", "2024-01-02"));
        Files.write(records.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        startServer(data);

        result = check(Data.EMPTY, "tag-breach-check-worker");

        assertTrue(result.getOutputData().getBoolean(ALICE, false));
        assertEquals(3, new AppPreferences(app).getList(BreachEntry.class, ALICE).size());
        // The stored list grows to 3, and the notification text now contains 1, because only the
        // breach not stored before is counted.
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("1"));
    }

    @Test
    public void addressWithoutRecordsEndsWithNoBreaches() {
        pay();
        Data input = new Data.Builder().putString("email", "bob@example.com").build();

        ListenableWorker.Result result = check(input, "tag-breach-check-worker", "tag-breach-check-manually-worker");

        // The output maps each checked address to whether breaches were found, here false. Nothing
        // is stored and no notification is posted.
        assertEquals(ListenableWorker.Result.success(new Data.Builder().putBoolean("bob@example.com", false).build()), result);
        assertTrue(new AppPreferences(app).getList(BreachEntry.class, "bob@example.com").isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test(expected = java.net.ConnectException.class)
    public void aServerThatCannotBeReachedFailsTheCallWithItsIOError() throws Exception {
        // Starting and then stopping the server yields a port with nothing listening on it. A
        // request to that port is refused, and execute on the worker's httpClient throws
        // ConnectException.
        int port = StandInServer.start(0, new File("stubs/data"));
        StandInServer.stop();
        okhttp3.Request request = new okhttp3.Request.Builder().url("http://127.0.0.1:" + port).build();
        new BreachCheckWorker(app, parameters(Data.EMPTY)).httpClient.newCall(request).execute();
    }

    @Test
    public void unpaidCheckFailsAndScreenKeepsInputDisabled() {
        new AppPreferences(app).putStringList("observed_mails", Collections.singletonList(ALICE));

        // Without a purchase, the worker returns failure with no output data, even though an
        // address is being watched.
        assertEquals(ListenableWorker.Result.failure(), check(Data.EMPTY, "tag-breach-check-worker"));

        ActivityBreaches screen = Robolectric.buildActivity(ActivityBreaches.class).setup().get();
        assertFalse(screen.findViewById(R.id.edit_mail).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.premium).getVisibility());
    }

    @Test
    public void paidScreenWatchesOnlyValidAddresses() {
        pay();
        ActivityBreaches screen = Robolectric.buildActivity(ActivityBreaches.class).setup().get();
        android.widget.EditText field = screen.findViewById(R.id.edit_mail);
        assertTrue(field.isEnabled());

        // An address that fails validation sets the field error to breach_invalid_mail and stores
        // nothing.
        field.setText("not-an-address");
        screen.findViewById(R.id.breach_check).performClick();
        assertEquals(screen.getString(R.string.breach_invalid_mail), String.valueOf(field.getError()));
        assertTrue(new AppPreferences(app).getStringList("observed_mails").isEmpty());

        field.setText(ALICE);
        screen.findViewById(R.id.breach_check).performClick();
        assertEquals(Collections.singletonList(ALICE), new AppPreferences(app).getStringList("observed_mails"));
        // A valid address is saved to observed_mails and shows as loading in the adapter while its
        // check runs.
        assertTrue(screen.breachAdapter.loadingMails.containsValue(ALICE));
    }

    @Test
    public void markingBreachSeenLowersUnseenCount() throws Exception {
        pay();
        new AppPreferences(app).putStringList("observed_mails", Collections.singletonList(ALICE));
        check(Data.EMPTY, "tag-breach-check-worker");
        ActivityBreaches breaches = Robolectric.buildActivity(ActivityBreaches.class).setup().get();
        // The count is read from the screen built here, and read again after the list has marked
        // every breach seen.
        assertEquals(1, ActivityBreaches.countUnseenBreaches(breaches));

        android.content.Intent intent = new android.content.Intent(app, ActivityBreachesList.class).putExtra("mail", ALICE);
        ActivityController<ActivityBreachesList> controller = Robolectric.buildActivity(ActivityBreachesList.class, intent).setup();
        ActivityBreachesList list = controller.get();
        // the list loads on a background thread
        for (int i = 0; i < 500 && list.breachesAdapter == null; i++) Thread.sleep(10);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Binds each position to a new holder created without a parent, and clicks the holder's
        // item icon, which marks that breach as seen.
        for (int i = 0; i < list.breachesAdapter.getItemCount(); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.breachesAdapter.createViewHolder(null, 0);
            list.breachesAdapter.bindViewHolder(holder, i);
            holder.itemView.findViewById(R.id.item_icon).performClick();
        }
        list.finish();

        assertEquals(0, ActivityBreaches.countUnseenBreaches(breaches));
    }

    /**
     * Recursively copies a folder tree, creating each subfolder before copying its contents.
     * Files.copy throws if a target file already exists.
     */
    private static void copy(File from, File to) throws Exception {
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                target.mkdirs();
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }
}
