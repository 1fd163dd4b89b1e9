/*
 * Robolectric tests that start ScanService through its intent and check what ends up in the app's
 * ThreatScanner, the Quarantine folder and the Home screen. Each setUp copies test.hdb into the
 * engine's database folder and loads it. It then starts StandInServer, points server_url at that
 * server and makes the scan-me folder that write fills. A test creates its files or installed
 * packages first and then calls start. It then polls waitUntil on the service's finished flag
 * while pumping the main looper, and only then reads the service's processed, total, threats,
 * issues and cancelled counters.
 */
package com.renneza.quatavo.modules.scanner.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import app.scan.ThreatScanner;
import app.scan2.AppMatch;
import app.scan2.Match;

import com.cyrovik.engine.SDK;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.HomeTest;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
    /**
     * Cast to DeviceStatus because the tests call getThreatScanner and getWhitelist, which the
     * plain Application type does not offer.
     */
    private final DeviceStatus app = (DeviceStatus) RuntimeEnvironment.getApplication();
    /**
     * Target folder for custom scans and home of every file that write creates; setUp makes it
     * again under the app's files directory before each test.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The engine's signature file (test.hdb lists the first sample file), in the folder that
        // EngineInit hands the engine; the signature version says it was downloaded.
        File base = new File(app.getFilesDir(), "database/final");
        // Files.copy does not create missing parent directories, so the folder must exist before
        // the copy or it throws.
        base.mkdirs();
        Files.copy(Paths.get("stubs/data/signatures/test.hdb"), new File(base, "test.hdb").toPath(), StandardCopyOption.REPLACE_EXISTING);
        SDK.initialize(app, base.getAbsolutePath());
        // Checking the load here keeps a signature that failed to load apart from a scan that
        // missed a file, which would otherwise only show up later as an absent threat.
        assertEquals(1, SDK.loadDatabase());
        // The port that start returns, not a fixed number, is built into server_url.
        int port = StandInServer.start(0, new File("stubs/data"));
        // commit writes the preferences at once, so they are in place before any scan is started.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:" + port)
                .putString("deepdetective_signature_version", "dd-1").commit();
        folder = new File(app.getFilesDir(), "scan-me");
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        // Each setUp starts a new server, so each test stops its own here.
        StandInServer.stop();
    }

    /**
     * Creates or overwrites a UTF-8 text file in folder and returns it, so a test can install it
     * as an APK or look it up by its absolute path.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Registers a package with Robolectric's PackageManager whose sourceDir and publicSourceDir
     * both point at the given file, so that file is the APK a smart scan sees for that package.
     */
    private void install(String packageName, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Builds the scan intent (scan-path is null for a smart scan), creates the service and, if
     * cancel is set, sends the cancel broadcast between create and startCommand. startCommand then
     * gets flags 0 and start id 1, and the started instance is returned so its counters can be
     * read.
     */
    private ScanService start(ScanService.ScanType type, String path, boolean cancel) {
        Intent intent = new Intent(app, ScanService.class).putExtra("scan-type", type).putExtra("scan-path", path);
        ServiceController<ScanService> controller = Robolectric.buildService(ScanService.class, intent).create();
        // The notification's cancel action, queued before the scan starts, arrives while it is prepared.
        if (cancel) app.sendBroadcast(new Intent("com.renneza.quatavo.cancel_live_scan").setPackage(app.getPackageName()));
        return controller.startCommand(0, 1).get();
    }

    /**
     * Polls the condition for up to 60 seconds. Each round idles the main looper and then sleeps
     * 10 ms. A timeout ends in the final assertTrue failing instead of an exception.
     */
    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted messages only when told to, so without this
            // idle call any work the service posts to the main thread would never run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void smartScanRegistersTheInfectedApp() throws Exception {
        install("com.example.infected", write("infected.apk", "STANDIN-SIGNATURE-TEST-FILE-1\n"));
        install("com.example.clean", write("clean.apk", "nothing to see in this file\n"));

        // A smart scan takes no path, so null goes into scan-path.
        ScanService service = start(ScanService.ScanType.smart, null, false);
        waitUntil(service.finished::get);

        ThreatScanner store = app.getThreatScanner();
        // Only the file whose text matches the signature gives a malware match; the clean package
        // has no entry at all, so find returns null.
        assertTrue(store.find("com.example.infected").isMalwareMatch());
        assertNull(store.find("com.example.clean"));
        // Across both scopes the count is one, the infected app alone.
        assertEquals(1, store.countThreats(ThreatScanner.ScanScope.Both));
    }

    @Test
    public void customScanRegistersTheInfectedFileOnly() throws Exception {
        File infected = write("infected.bin", "STANDIN-SIGNATURE-TEST-FILE-1\n");
        write("clean.txt", "nothing to see in this file\n");

        ScanService service = start(ScanService.ScanType.custom, folder.getAbsolutePath(), false);
        waitUntil(service.finished::get);

        ThreatScanner store = app.getThreatScanner();
        // the two files, and no app
        assertEquals(2, service.processed.get());
        // The file's match is keyed by its absolute path and carries the malware name that the
        // signature gives.
        assertEquals("Android.Test.Standin.A", store.find(infected.getAbsolutePath()).getFileMatch().getMalwareName());
        assertEquals(1, store.countThreats(ThreatScanner.ScanScope.Files));
        assertEquals(0, store.countThreats(ThreatScanner.ScanScope.Apps));
    }

    @Test
    public void cancelStopsTheScanAndTheNextScanRuns() throws Exception {
        // Twenty clean files plus one infected file give the first scan enough work for a cancel
        // to be seen before anything is processed.
        for (int i = 0; i < 20; i++) write("clean" + i + ".txt", "clean file number " + i);
        File infected = write("infected.bin", "STANDIN-SIGNATURE-TEST-FILE-1\n");

        ScanService first = start(ScanService.ScanType.custom, folder.getAbsolutePath(), true);
        waitUntil(first.finished::get);
        // With the cancel sent before startCommand, the first scan ends cancelled with no file
        // processed.
        assertTrue(first.cancelled.get());
        assertEquals(0, first.processed.get());

        ScanService second = start(ScanService.ScanType.custom, folder.getAbsolutePath(), false);
        waitUntil(second.finished::get);
        // A second scan of the same folder runs to the end, processed equals total and the
        // infected file is found, so the earlier cancel does not carry over to the next service.
        assertFalse(second.cancelled.get());
        assertEquals(second.total.get(), second.processed.get());
        assertNotNull(app.getThreatScanner().find(infected.getAbsolutePath()));
    }

    /**
     * Clicks a view and then idles the main looper, so work the click handler posts has run before
     * the test goes on.
     */
    private static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void foundFilesGoIntoQuarantineFromWhereHomeDeletesRestoresOrRemovesAll() throws Exception {
        File first = write("first.bin", "STANDIN-SIGNATURE-TEST-FILE-1\n");
        File second = write("second.bin", "STANDIN-SIGNATURE-TEST-FILE-1\n");
        File third = write("third.bin", "STANDIN-SIGNATURE-TEST-FILE-1\n");
        ScanService service = start(ScanService.ScanType.custom, folder.getAbsolutePath(), false);
        waitUntil(service.finished::get);
        File quarantine = new File(app.getFilesDir(), "Quarantine");
        // All three files match, and the scan moves them: none remains in the scanned folder and
        // the Quarantine folder holds three entries.
        assertFalse(first.exists() || second.exists() || third.exists());
        assertEquals(3, quarantine.list().length);

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.showScanning();
        home.showScanProgress("3", "0", 1000, false);
        // The files fragment lists one row per quarantined file, three here.
        DetailsAdapter adapter = home.filesFragment.getAdapter();
        assertEquals(3, adapter.getItemCount());
        RecyclerView list = home.filesFragment.recyclerView;
        // Delete: the row's file leaves the quarantine for good
        String deleted = adapter.items.get(0).match.getFileMatch().getFilePath();
        // The tertiary button of the first row deletes that file; waiting until the list has two
        // rows covers an update that does not happen within the click.
        click(HomeTest.row(list, 0).findViewById(R.id.item_button_tertiary));
        waitUntil(() -> adapter.getItemCount() == 2);
        // One quarantine entry is gone and the file's recorded path no longer exists.
        assertEquals(2, quarantine.list().length);
        assertFalse(new File(deleted).exists());
        // Restore, confirmed in its dialog: the file is back in its folder
        String restored = adapter.items.get(0).match.getFileMatch().getFilePath();
        click(HomeTest.row(list, 0).findViewById(R.id.item_button_primary));
        // In this dialog the negative_button is the one that confirms.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.negative_button));
        waitUntil(() -> adapter.getItemCount() == 1);
        assertTrue(new File(restored).exists());
        // Remove all on the files tab, confirmed in its dialog, empties the quarantine
        home.pager.setCurrentItem(1, false);
        // the results panel slides open (the button acts only then)
        home.mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Forty rounds of 50 ms give the panel two seconds of looper time, and computeScroll is
        // called each round to move its slide forward to the expanded state.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            home.mainPanel.computeScroll();
        }
        click(home.mainActionButton);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.negative_button));
        // The quarantine counts as empty whether its folder was removed or left without entries.
        waitUntil(() -> !quarantine.exists() || quarantine.list().length == 0);
        assertEquals(0, app.getThreatScanner().getMatches(ThreatScanner.ScanScope.Files).size());
        // the open Home must not hear the events of the next test's scan
        EventBus.getDefault().unregister(home);
    }

    @Test
    public void theScanCountsLeaveOutWhitelistedResults() throws Exception {
        install("com.example.infected", write("infected.apk", "STANDIN-SIGNATURE-TEST-FILE-1\n"));
        install("com.example.trusted", write("trusted.apk", "STANDIN-SIGNATURE-TEST-FILE-1\n"));
        // The trusted app is whitelisted before the scan, although its file matches the signature
        // just like the infected one.
        app.getWhitelist().setIgnored(new Match(new AppMatch("com.example.trusted")), false);

        ScanService service = start(ScanService.ScanType.smart, null, false);
        waitUntil(service.finished::get);

        // Of two matching apps only the one not whitelisted is counted: one threat, one issue and
        // one stored app match.
        assertEquals(1, service.threats.get());
        assertEquals(1, service.issues.get());
        assertEquals(1, app.getThreatScanner().getMatches(ThreatScanner.ScanScope.Apps).size());
    }
}
