/*
 * Checks CloudReporter against a StandInServer serving the data under stubs/data. setUp points the
 * server_url preference at the server's port and marks the policy accepted; tearDown stops the
 * server after each test. One test runs the malware lookup on a worker thread while the test
 * thread pumps the main looper. The other logs a detection, polls until the match records a
 * reported hash, and then inspects what the server received.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.scan.ThreatScanner;
import app.scan2.AppMatch;
import app.scan2.Match;

import com.renneza.quatavo.DeviceStatus;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudReporterTest {
    private DeviceStatus app;

    @Before
    public void setUp() throws Exception {
        app = (DeviceStatus) RuntimeEnvironment.getApplication();
        // The returned port goes into server_url, so the app's requests reach this server for the
        // whole test.
        int port = StandInServer.start(0, new File("stubs/data"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://127.0.0.1:" + port).putBoolean("policy_accepted", true).commit();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void lookupAnswersListedPackageOnly() throws Exception {
        // A one-element array lets the lambda hand its result back to the test thread.
        HashMap<String, String>[] result = new HashMap[1];
        // the lookup blocks its caller until Volley delivers on the main thread
        Thread lookup = new Thread(() -> result[0] = CloudReporter.queryMalwareDatabase(app, null, null,
                new HashSet<>(Arrays.asList("com.example.fakebank", "com.example.clean")), null, "test"));
        lookup.start();
        // Pumping the main looper between short joins lets Volley's responses reach the blocked
        // lookup; a plain join would never return.
        while (lookup.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            lookup.join(10);
        }

        // Only the package listed in the server data comes back, mapped to its detection name; the
        // clean package gets no entry at all.
        assertEquals("Android.Test.FakeBank", result[0].get("com.example.fakebank"));
        assertFalse(result[0].containsKey("com.example.clean"));
    }

    @Test
    public void detectionReportReachesServerAfterSignIn() throws Exception {
        AppMatch appMatch = new AppMatch("com.example.fakebank");
        appMatch.escalateType(ThreatScanner.RiskLevel.MALWARE);
        Match match = new Match(appMatch);
        AppMatch.NestedFile file = new AppMatch.NestedFile("classes.dex",
                "570227bae94d9bd2e126cc2fad502a9d69c4ad428d56862b8360dd8b02f606e8", "72aea8a2145256750c3acc412527a850");

        // no token yet: the server refuses, the reporter signs in and sends the report again
        CloudReporter.logDetection(file, match, app, "[Android.Test.FakeBank]", true);
        // Polls up to 1000 times at 10 ms, about ten seconds, until the match lists a reported
        // hash.
        for (int i = 0; i < 1000 && match.getReportedHashes().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        List<Map<String, Object>> reports = StandInServer.reports();
        assertEquals(1, reports.size());
        assertEquals(StandInServer.FILE_REPORT, reports.get(0).get("route"));
        assertEquals("com.example.fakebank", reports.get(0).get("package_name"));
        assertEquals("[Android.Test.FakeBank]", reports.get(0).get("detected"));
        // The reported set holds the nested file's hashCode value.
        assertTrue(match.getReportedHashes().contains(file.hashCode()));
    }
}
