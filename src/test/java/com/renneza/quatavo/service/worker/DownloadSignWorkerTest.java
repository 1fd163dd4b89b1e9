/*
 * Robolectric tests of DownloadSignWorker fetching engine signatures from StandInServer, which
 * serves the stubs/data folder or a changed copy of it. setUp accepts the policy, starts the
 * server, stores its URL and waits up to five seconds for the engine to report that it has
 * started. update runs the worker's doWork on the test thread with hand-built WorkerParameters,
 * and scan writes text to a temporary file and returns the engine's verdict. The tests compare
 * verdicts and stored versions before and after an update.
 */
package com.renneza.quatavo.service.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.cyrovik.engine.SDK;
import com.cyrovik.engine.ScanResult;
import com.renneza.quatavo.DeviceStatus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadSignWorkerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DeviceStatus app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (DeviceStatus) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The policy_accepted flag is set before anything else runs.
        prefs.edit().putBoolean("policy_accepted", true).commit();
        startServer(new File("stubs/data"));
        // the engine starts on its own thread at app start
        for (int i = 0; i < 500 && !app.engineInitialized; i++) Thread.sleep(10);
        assertTrue(app.engineInitialized);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Starts a server on the given data folder and points server_url at the port it returns, which
     * lets a test switch the worker to other data.
     */
    private void startServer(File data) throws Exception {
        int port = StandInServer.start(0, data);
        prefs.edit().putString("server_url", "http://127.0.0.1:" + port).commit();
    }

    private ListenableWorker.Result update() {
        // The executor is Runnable::run, so any task given to it runs on the calling thread.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.singletonList("tag-signature-check"),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, (context, id, data) -> null, null);
        return new DownloadSignWorker(app, parameters).doWork();
    }

    private ScanResult.ScanStatus scan(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return SDK.scanFile(file.getAbsolutePath()).status;
    }

    @Test
    public void downloadsSignaturesThatTheEngineLoads() throws Exception {
        // Before any update the engine has no signature for this text and reports it as clean.
        assertEquals(ScanResult.ScanStatus.CLEAN, scan("STANDIN-SIGNATURE-TEST-FILE-1\n"));

        ListenableWorker.Result result = update();

        // After the update the worker reports a version change and stores sig-1. test.hdb is now
        // in database/final, the same text is a threat and dd-1 is stored as the other signature
        // version.
        assertTrue(result.getOutputData().getBoolean("db_version_changed", false));
        assertEquals("sig-1", prefs.getString("deepdetective_signature_engine2_version", ""));
        assertTrue(new File(app.getFilesDir(), "database/final/test.hdb").exists());
        assertEquals(ScanResult.ScanStatus.THREAT, scan("STANDIN-SIGNATURE-TEST-FILE-1\n"));
        assertEquals("dd-1", prefs.getString("deepdetective_signature_version", ""));
    }

    @Test
    public void emptyBaseRestoresBackupAndKeepsVersion() throws Exception {
        // The first update installs the sig-1 set that the second update then tries to replace.
        update();
        // the next set comes with empty files: the engine loads nothing from them
        File data = folder.newFolder("data");
        copy(new File("stubs/data"), data);
        // The copied set announces version sig-2, but its signature files are empty.
        Files.write(new File(data, "signatures/version").toPath(), "sig-2".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "signatures/test.hdb").toPath(), new byte[0]);
        Files.write(new File(data, "signatures/test.hsb").toPath(), new byte[0]);
        // server_url now points at a server for the changed copy.
        startServer(data);

        update();

        // After the failed load the stored version is still sig-1 and the text is still a threat,
        // so the earlier signatures are in use again.
        assertEquals("sig-1", prefs.getString("deepdetective_signature_engine2_version", ""));
        assertEquals(ScanResult.ScanStatus.THREAT, scan("STANDIN-SIGNATURE-TEST-FILE-1\n"));
    }

    @Test
    public void aFirstUpdateThatFailsWarnsAtOnce() {
        // With the server stopped, the first update cannot reach it.
        StandInServer.stop();

        update();

        // That failure leaves a cloud_outdated entry in the ThreatScanner.
        assertNotNull(app.getThreatScanner().find("com.renneza.quatavo.cloud_outdated"));
    }

    /**
     * Copies a folder tree recursively, making each subfolder before copying into it. Files.copy
     * is called without options, so any file that already exists in the target makes it throw.
     */
    static void copy(File from, File to) throws Exception {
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
