/*
 * Checks how the application's ThreatScanner stores scan results and how they feed DeviceStatus. A
 * malware file and a warning app are registered and change the device's risk level per scope.
 * Registering the same file again returns false, and so does registering an app on the whitelist.
 * A second ThreatScanner built on the same application reads the stored results back, and removing
 * both results makes the device safe again.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scan.ThreatScanner.RiskLevel;
import app.scan.ThreatScanner.ScanScope;
import app.scan2.AppMatch;
import app.scan2.FileMatch;
import app.scan2.Match;

import com.renneza.quatavo.DeviceStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThreatScannerStoreTest {
    private final DeviceStatus app = (DeviceStatus) RuntimeEnvironment.getApplication();

    @Test
    public void resultsSetTheStatusAndSurviveARestart() {
        FileMatch file = new FileMatch(new File("/sdcard/Download/bad.bin"));
        file.updateType(RiskLevel.MALWARE);
        AppMatch app = new AppMatch("com.example.sideloaded");
        app.escalateType(RiskLevel.WARNING);
        ThreatScanner store = this.app.getThreatScanner();
        assertTrue(store.register(new Match(file), true, false, true, true));
        assertTrue(store.register(new Match(app), true, false, true, true));
        assertFalse(this.app.isSafe());
        assertEquals(DeviceStatus.RiskLevel.Threat, this.app.getRiskLevel(ScanScope.Both));
        // Both scopes together take the worse level, Threat, from the file; the Apps scope sees
        // only the warning app.
        assertEquals(DeviceStatus.RiskLevel.Warning, this.app.getRiskLevel(ScanScope.Apps));

        // the same result again is no change, and a whitelisted one is left out
        assertFalse(store.register(new Match(file), true, true, true, true));
        // Ignoring com.example.trusted through the whitelist makes a later MALWARE match for it
        // return false from register.
        this.app.getWhitelist().setIgnored(new Match(new AppMatch("com.example.trusted")), false);
        AppMatch trusted = new AppMatch("com.example.trusted");
        trusted.escalateType(RiskLevel.MALWARE);
        assertFalse(store.register(new Match(trusted), true, false, true, true));

        // Built fresh with a null second argument, this store can only count what the first one
        // kept.
        ThreatScanner restarted = new ThreatScanner(this.app, null);
        assertEquals(1, restarted.countThreats(ScanScope.Files));
        assertEquals(1, restarted.countWarnings(ScanScope.Apps));
        assertTrue(restarted.find("/sdcard/Download/bad.bin").isMalwareMatch());

        store.removeResult("/sdcard/Download/bad.bin");
        store.removeResult("com.example.sideloaded");
        assertTrue(this.app.isSafe());
    }
}
