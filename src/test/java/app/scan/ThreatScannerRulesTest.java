/*
 * Runs ThreatScanner's rules against packages installed into Robolectric's package manager. scan
 * builds a minimal PackageInfo, installs it with the given installer name, and passes a
 * PackageRecord plus the rules from loadRules to runRules, returning the filled AppMatch. One test
 * shows the installer check flags nothing until the untrusted_installer preference is set, and
 * after that flags other stores but not com.android.vending. The other test stores a downloaded
 * rule in preferences and checks that it matches only its own package.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.manifest.PackageRecord;
import app.scan.ThreatScanner.RiskLevel;
import app.scan2.AppMatch;

import billing.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ThreatScannerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private AppMatch scan(String packageName, String installer) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        PackageManager pm = context.getPackageManager();
        // The package has to be installed before its installer name can be set and its
        // ApplicationInfo looked up.
        shadowOf(pm).installPackage(info);
        pm.setInstallerPackageName(packageName, installer);
        AppMatch match = new AppMatch(packageName);
        // loadRules is called on every scan, so a preference set between two scans takes effect on
        // the next one.
        ThreatScanner.runRules(context.getPackageName(), new PackageRecord(pm, pm.getApplicationInfo(packageName, 0)), match,
                false, false, true, ThreatScanner.loadRules(context));
        return match;
    }

    @Test
    public void appFromAnUntrustedInstallerIsFlaggedOnceTheCheckIsOn() throws Exception {
        assertEquals(RiskLevel.NONE, scan("com.example.sideloaded", "com.example.unknownstore").getType());

        // Turning the check on between two scans of the same package changes its result from NONE
        // to WARNING.
        new AppPreferences(context).putBoolean("untrusted_installer", true);
        AppMatch sideloaded = scan("com.example.sideloaded", "com.example.unknownstore");
        assertEquals(RiskLevel.WARNING, sideloaded.getType());
        assertTrue(sideloaded.getDetectedRules().contains("Android.UntrustedSources"));
        assertEquals(RiskLevel.NONE, scan("com.example.fromplay", "com.android.vending").getType());
    }

    @Test
    public void storedLifeRuleMatchesItsPackage() throws Exception {
        // stored as DownloadSignWorker stores a downloaded rule once it has been tested
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/rules/Android.Test.FakeBank.json")), "UTF-8");
        AppPreferences prefs = new AppPreferences(context);
        // replaceFirst puts "tested": true right after the first opening brace, at the start of
        // the JSON object.
        prefs.putString("Android.Test.FakeBank", json.replaceFirst("\\{", "{\"tested\": true, "));
        // The name in life_rules_names matches the preference key under which the rule JSON was
        // stored.
        prefs.putStringList("life_rules_names", Collections.singletonList("Android.Test.FakeBank"));

        AppMatch fake = scan("com.example.fakebank", "com.android.vending");
        assertEquals(RiskLevel.MALWARE, fake.getType());
        assertTrue(fake.getDetectedRules().contains("Android.Test.FakeBank"));
        assertEquals(RiskLevel.NONE, scan("com.example.bank", "com.android.vending").getType());
    }
}
