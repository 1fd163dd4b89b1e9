/*
 * Runs Home under Robolectric against scan results added straight to the application's
 * ThreatScanner. scanResults installs a fake app and writes a file, and records both as malware.
 * openResults shows them with fixed counts, and the tests then remove, retry, restore or whitelist
 * them through the DetailsAdapter rows and their dialogs. Other tests run the update check, both
 * from Home and from PSUpdaterWorker, against a local StandInServer, which tearDown always stops.
 * The rest cover push extras, the companion row and the folder picker. Much of the work is
 * asynchronous, so idleUntil polls the main looper until a condition holds.
 */
package com.renneza.quatavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.scan.ThreatScanner;
import app.scan2.AppMatch;
import app.scan2.FileMatch;
import app.scan2.Match;
import com.renneza.module.updater.PSUpdaterWorker;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A package name used both for the installed fake app and for its scan result, so lookups by
     * name connect the two.
     */
    private static final String THREAT_APP = "com.example.fakebank";
    private DeviceStatus app;

    @Before
    public void setUp() {
        app = (DeviceStatus) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The results a scan leaves: one malware app that is installed and one quarantined file. */
    private File scanResults() throws Exception {
        // The app must really be installed so the uninstall and whitelist flows have a package to
        // act on.
        PackageInfo info = new PackageInfo();
        info.packageName = THREAT_APP;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = THREAT_APP;
        shadowOf(app.getPackageManager()).installPackage(info);
        AppMatch appMatch = new AppMatch(THREAT_APP);
        appMatch.escalateType(ThreatScanner.RiskLevel.MALWARE);
        appMatch.setMalwareName("Android.Test.FakeBank");
        app.getThreatScanner().addResult(new Match(appMatch), true, false, true, true);

        // A small file under the app's files directory, recorded as a malware file match; its path
        // is returned for the restore test.
        File original = new File(app.getFilesDir(), "Download/bad.apk");
        original.getParentFile().mkdirs();
        Files.write(original.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        FileMatch fileMatch = new FileMatch(original);
        fileMatch.updateType(ThreatScanner.RiskLevel.MALWARE);
        app.getThreatScanner().addResult(new Match(fileMatch), true, false, true, true);
        return original;
    }

    private Home openResults() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.showScanning();
        // The assertions in showsTheCountsOfTheLastScan show "12" ends up as the total-issues
        // count and "2" as the scan count.
        home.showScanProgress("12", "2", 65000, false);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The laid-out row of a results list at this position. */
    @Test
    public void aNeverScannedRowBoundAfterTheCloudNoticeShowsItsScanButton() {
        // Binds position 0 and then position 1 into the same holder, as RecyclerView does when it
        // reuses holders; the second row's primary button must be visible after that.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        java.util.ArrayList<Match> matches = new java.util.ArrayList<>();
        matches.add(new Match(new AppMatch("com.renneza.quatavo.cloud_outdated")));
        matches.add(new Match(new AppMatch("com.renneza.quatavo.never_scanned")));
        DetailsAdapter adapter = new DetailsAdapter(home, ThreatScanner.ScanScope.Apps, DetailsAdapter.Item.itemsOf(matches), home);
        // The holder is created for position 0's view type and a bare FrameLayout serves as its
        // parent.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new android.widget.FrameLayout(home), adapter.getItemViewType(0));

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);

        assertEquals(android.view.View.VISIBLE, holder.itemView.findViewById(R.id.item_button_primary).getVisibility());
    }

    public static android.view.View row(RecyclerView list, int position) {
        // measure and layout at 1080 by 4000 make the list create holders for visible positions;
        // without them the lookup returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s; it returns without failing on timeout, leaving the
        // caller's assertions to report, and idles once more at the end for tasks the last round
        // posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheCountsOfTheLastScan() throws Exception {
        scanResults();
        Home home = openResults();
        // Two threats, the app and the file, are shown on the threat icon.
        assertEquals("2", home.threatIcon.number.getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.text_scanCount)).getText().toString());
        assertEquals("12", ((TextView) home.findViewById(R.id.text_totalIssues_count)).getText().toString());
        assertEquals(1, home.appFragment.getAdapter().getItemCount());
        assertEquals(1, home.filesFragment.getAdapter().getItemCount());
    }

    @Test
    public void removingAnAppRunsTheUninstallerAndDropsTheRowOnItsResult() throws Exception {
        scanResults();
        Home home = openResults();
        DetailsAdapter adapter = home.appFragment.getAdapter();
        RecyclerView list = home.appFragment.recyclerView;
        // The tertiary button on an app row starts the uninstall.
        row(list, 0).findViewById(R.id.item_button_tertiary).performClick();

        Intent uninstall = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + THREAT_APP, uninstall.getDataString());
        // A RESULT_OK from the uninstaller drops the row and the scanner's record of the app.
        shadowOf(home).receiveResult(uninstall, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, adapter.getItemCount());
        assertNull(app.getThreatScanner().find(THREAT_APP));
    }

    @Test
    public void aFailedUninstallOffersRetryWhichRunsTheUninstallerAgain() throws Exception {
        scanResults();
        Home home = openResults();
        RecyclerView list = home.appFragment.recyclerView;
        row(list, 0).findViewById(R.id.item_button_tertiary).performClick();
        Intent uninstall = shadowOf(home).getNextStartedActivityForResult().intent;
        // A cancelled uninstall keeps the row and opens a dialog.
        shadowOf(home).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's negative button starts the uninstaller again, and the row stays.
        dialog.findViewById(R.id.negative_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        assertEquals(1, home.appFragment.getAdapter().getItemCount());
    }

    @Test
    public void aFileWhoseFolderIsGoneIsRestoredToAPickedFolder() throws Exception {
        File original = scanResults();
        // The file's original folder is deleted so the restore can't go back to where the file
        // was.
        original.getParentFile().delete();
        Home home = openResults();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hint_restore", true).commit();
        DetailsAdapter adapter = home.filesFragment.getAdapter();
        adapter.confirmRestore(adapter.items.get(0));
        // The third dialog button appears only after asynchronous work, so this waits until it
        // exists and is visible.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_third) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_third).getVisibility() == android.view.View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_third).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the picker in the new dialog: open a folder, then Add
        Dialog picker = ShadowDialog.getLatestDialog();
        File target = new File(app.getFilesDir(), "Restored");
        target.mkdirs();
        RecyclerView list = picker.findViewById(R.id.folder_picker_list);
        storage.picker.FileListAdapter files = (storage.picker.FileListAdapter) list.getAdapter();
        // Adds the target folder as a listing in the picker's roots, so Add has a folder to
        // restore into.
        files.roots.add(new storage.picker.FileListAdapter.DirectoryListing(target.getAbsolutePath(), new File[0]));
        picker.findViewById(R.id.negative_button).performClick();
        // Waits until the file is written into the target and its row is gone.
        idleUntil(() -> new File(target, "bad.apk").exists() && adapter.getItemCount() == 0);

        assertTrue(new File(target, "bad.apk").exists());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void aWhitelistedAppIsLeftOutOfTheNextScan() throws Exception {
        scanResults();
        Home home = openResults();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("hint_whitelist", true).commit();
        DetailsAdapter adapter = home.appFragment.getAdapter();
        // Whitelisting removes the row at once, with no idling needed.
        adapter.confirmWhitelist(adapter.items.get(0));
        assertEquals(0, adapter.getItemCount());

        // the next scan finds the app again
        AppMatch again = new AppMatch(THREAT_APP);
        again.escalateType(ThreatScanner.RiskLevel.MALWARE);
        // The next addResult for the same app returns false and records nothing, so the app is
        // left out of later scans.
        assertFalse(app.getThreatScanner().addResult(new Match(again), true, false, true, true));
        assertNull(app.getThreatScanner().find(THREAT_APP));
    }

    @Test
    public void aNewerVersionOnTheUpdateServerShowsTheDialog() throws Exception {
        // The installed versionCode the server's advertised version is compared with.
        assertEquals(6607, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // Port 0 lets the server pick a free port; it serves the stubs/data folder, whose
        // update.json the assertions show advertises 6608.
        int port = StandInServer.start(0, new File("stubs/data"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("module_updater_url", "http://127.0.0.1:" + port + "/update.json").commit();
        Robolectric.buildActivity(Home.class).setup();
        // The automatic update check runs in the background, so this waits until a dialog appears.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.update_version_available, "6608"), message.getText().toString());

        // "ignore this version": the automatic check's dialog remembers the code once dismissed
        ((android.widget.CheckBox) dialog.findViewById(R.id.update_ignore_version)).setChecked(true);
        // The ignore choice is saved when the dialog is dismissed, so it is checked only after
        // dismiss and an idle.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6608", PreferenceManager.getDefaultSharedPreferences(app).getString("ignore_version_codes", ""));
    }

    @Test
    public void aResultFoundWhileHomeIsOpenShowsOnTheDashboard() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        AppMatch appMatch = new AppMatch(THREAT_APP);
        appMatch.escalateType(ThreatScanner.RiskLevel.MALWARE);
        app.getThreatScanner().addResult(new Match(appMatch), true, false, true, true);
        idleUntil(() -> {
            // Each round also advances the looper clock 600 ms, so delayed dashboard updates get
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return "1".equals(home.threatIcon.number.getText().toString());
        });
        assertEquals("1", home.threatIcon.number.getText().toString());
    }

    @Test
    public void aPushExtraOpensTheBreachesScreen() {
        // The fcm_activity extra names the screen Home should open on start.
        Intent intent = new Intent(app, Home.class).putExtra("fcm_activity", "ScreenSecurityBreaches");
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        assertEquals(com.renneza.quatavo.activity.security.ActivityBreaches.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCompanionRowOpensItsPage() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView ads = home.findViewById(R.id.recycler_view);
        // Position 0 of the recycler_view list is the companion row; its primary button opens a
        // dialog whose negative button starts a VIEW intent for the product page.
        row(ads, 0).findViewById(R.id.item_button_primary).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.vendor.example/en/products/antivirus-ai", view.getDataString());
    }

    @Test
    public void aPickedFolderStartsACustomScan() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        File folder = app.getFilesDir();
        // Adds the files directory as a picker root, so the select button has a folder to scan.
        home.searchController.adapter.roots.add(new storage.picker.FileListAdapter.DirectoryListing(folder.getAbsolutePath(), new File[0]));
        home.findViewById(R.id.folder_picker_select).performClick();
        Intent scan;
        // Skips services started without a "scan-path" extra; if none carries it, scan ends null
        // and the next line throws.
        do {
            scan = shadowOf(app).getNextStartedService();
        } while (scan != null && !scan.hasExtra("scan-path"));
        assertEquals(folder.getAbsolutePath(), scan.getStringExtra("scan-path"));
        assertEquals(com.renneza.quatavo.modules.scanner.scanner.ScanService.ScanType.custom, scan.getSerializableExtra("scan-type"));
    }

    @Test
    public void theUpdateWorkerNotifiesANewerVersion() throws Exception {
        // Clears WorkManagerImpl's static instances by reflection, so getInstance builds a new
        // WorkManager in this test rather than reusing one set up earlier.
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Grants the notification permission so the worker can post its notification.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        int port = StandInServer.start(0, new File("stubs/data"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("module_updater_url", "http://127.0.0.1:" + port + "/update.json").commit();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PSUpdaterWorker.class).build();
        WorkManager.getInstance(app).enqueue(request);
        // get() waits on the future for the request's current WorkInfo.
        WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        // Polls up to 100 times 100 ms, about 10 s, re-reading WorkInfo until the state is
        // finished.
        for (int i = 0; i < 100 && !info.getState().isFinished(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            info = WorkManager.getInstance(app).getWorkInfoById(request.getId()).get();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        // Exactly one notification, whose text names the advertised version 6608.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(app.getString(R.string.update_version_available, "6608"),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void theInstalledVersionOnTheUpdateServerShowsNothing() throws Exception {
        // A temporary data folder whose update.json advertises 6607, the version already
        // installed.
        File data = Files.createTempDirectory("update").toFile();
        Files.write(new File(data, "update.json").toPath(),
                "{\"versionCode\": 6607, \"details\": {\"en\": \"same\"}, \"url\": \"https://example.com/a.apk\"}".getBytes(StandardCharsets.UTF_8));
        int port = StandInServer.start(0, data);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("module_updater_url", "http://127.0.0.1:" + port + "/update.json").commit();
        Robolectric.buildActivity(Home.class).setup();
        // update_last_check becomes nonzero once the check has run, which is the only sign there
        // is when no dialog appears.
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("update_last_check", 0) != 0);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("update_last_check", 0) != 0);
        // A check that finds the installed version shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
