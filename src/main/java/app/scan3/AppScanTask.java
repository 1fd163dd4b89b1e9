/*
 * Scans one installed package in the background and turns the outcome into a Match that is shown
 * as a real-time notification. doInBackground runs three stages in order, and each stage adds
 * names and tags to one AppMatch. The engine SDK scans the APK first and the internal detection
 * rules run next. Only when neither of those marked it malware and the engine did not whitelist it
 * does a cloud lookup follow, over the APK digests, the package name and the digests of its code
 * entries. ScanFinalizer.finish builds the returned result, and onPostExecute passes any non-null
 * result to the notifier reached through the callback's target.
 */
package app.scan3;

import app.worker.ScanCallback;

import app.cloud.CloudReporter;

import scan.OnlineHash;

import app.async.CallbackTask;

import app.scan2.AppMatch;
import app.scan2.Match;
import app.scan.ThreatScanner;
import scan.rules.Rule;
import app.manifest.PackageRecord;
import scan.FileHash;
import scan.EngineInfo;
import scan.HashUtils;
import app.realtime.PackageChangeReceiver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyrovik.engine.SDK;
import com.cyrovik.engine.ScanResult;
import com.cyrovik.engine.ThreatInfo;
import com.renneza.quatavo.activity.settings.Settings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AppScanTask extends CallbackTask {
    public final ScanCallback callback;
    public final Context context;
    public final String packageName;
    /**
     * deepScan and forceScan are only passed on to ThreatScanner.runRules; nothing else in this
     * class reads them.
     */
    public final boolean deepScan;
    public final boolean forceScan;


    public AppScanTask(Context context, String packageName, boolean deepScan, boolean forceScan, ScanCallback callback) {
        this.context = context;
        this.packageName = packageName;
        this.deepScan = deepScan;
        this.forceScan = forceScan;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground() {
        String targetPackageName = this.packageName;
        Context ctx = this.context;
        // Taken before any work starts and passed to ScanFinalizer.finish on both return paths
        // that produce a result.
        long startTimestamp = System.currentTimeMillis();

        try {
            PackageManager packageManager = ctx.getPackageManager();
            // Throws NameNotFoundException when the package is not installed, for example when it
            // was removed before the task ran; the catch at the end then returns null and no
            // notification is shown.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(targetPackageName, PackageManager.GET_META_DATA);

            PackageRecord record = new PackageRecord(packageManager, applicationInfo, 0);

            // 初始化最終的匹配結果物件
            AppMatch match = new AppMatch(targetPackageName);
            // The APK's own digests are stored first, so the engine match can reuse the SHA-256
            // through match.getSha256().
            match.setMd5(record.getMd5());
            match.setSha256(record.getSha256());

            // Stays false when the engine returns null or its library fails to link. When true, it
            // skips the engine-detection branch, turns off the extra rule scan and ends the task
            // before the cloud lookup.
            boolean isEngineWhitelisted = false;
            try {
                // 使用杜博士引擎掃描 APK 本身
                ScanResult engineResult = SDK.scanFile(applicationInfo.publicSourceDir);

                if (engineResult != null) {
                    isEngineWhitelisted = engineResult.isInWhitelist;

                    // 當引擎標記為非白名單且報告異常時
                    if (!isEngineWhitelisted && engineResult.status != ScanResult.ScanStatus.CLEAN) {
                        // Each threat becomes a descriptor keyed by its name, so that the two
                        // special names below can be found with List.contains, which compares
                        // through the descriptor's equals.
                        List<Rule.ThreatDescriptor> engineDetections = new ArrayList<>();
                        for (ThreatInfo threat : engineResult.threats) {
                            // the category is read, but every threat is recorded as malware
                            threat.category.ordinal();
                            engineDetections.add(new Rule.ThreatDescriptor(threat.name, ThreatScanner.RiskLevel.MALWARE));
                        }

                        // 檢查是否為 com.android.settings 的已知誤報情況
                        boolean isKnownFalsePositive =
                                applicationInfo.packageName.equals("com.android.settings") &&
                                        record.isSystem &&
                                        record.getInstallerPackage().isEmpty() &&
                                        engineDetections.contains(new Rule.ThreatDescriptor("Android.Spambot.30.origin", ThreatScanner.RiskLevel.MALWARE));

                        // 檢查是否發現重複檔名漏洞
                        boolean hasDuplicateNameExploit = engineDetections.contains(new Rule.ThreatDescriptor("Exploit.APKDuplicateName.1", ThreatScanner.RiskLevel.MALWARE));

                        // Engine findings are dropped completely if all four settings-app
                        // conditions hold, or if the duplicate-name exploit appears anywhere in
                        // the list; in either case none of the other detections is recorded
                        // either.
                        if (!isKnownFalsePositive && !hasDuplicateNameExploit) {
                            match.escalateType(ThreatScanner.RiskLevel.MALWARE);
                            // This generic name survives only when there are zero detections or
                            // two or more.
                            match.setMalwareName("Android Trojan/Malware");

                            if (engineDetections.size() > 0) {
                                // Only the first detection's id is recorded as the engine match,
                                // against the APK's SHA-256 and the current signature engine
                                // version.
                                match.addEngineMatch(
                                        match.getSha256(),
                                        new EngineInfo(Settings.getSignatureEngineVersion(ctx, false), engineDetections.get(0).getId())
                                );

                                // With one detection, for example "X", the name becomes "X" and a
                                // malware tag is added. With two detections the generic name stays
                                // and both descriptors are added as separate tags.
                                if (engineDetections.size() == 1) {
                                    match.setMalwareName(engineDetections.get(0).getId());
                                    // A name that starts with "not a virus", compared in lower
                                    // case, is kept as the name but gets no malware tag.
                                    if (!match.getMalwareName().toLowerCase().startsWith("not a virus")) {
                                        match.addTag(Rule.ThreatDescriptor.createMalware());
                                    }
                                } else {
                                    for (Rule.ThreatDescriptor d : engineDetections) {
                                        match.addTag(d);
                                    }
                                }
                            } else {
                                // A status other than clean that comes with an empty threat list
                                // still marks the app as malware, with a generic tag.
                                match.addTag(Rule.ThreatDescriptor.createMalware());
                            }
                        }
                    }
                }
            } catch (LinkageError ignored) {
                // A missing engine library is swallowed, so the scan continues with the rules
                // alone.
            }

            // 執行內部掃描規則
            boolean wasMalwareBeforeRuleScan = match.isMalware();
            // The extra rule scan runs only when the engine did not whitelist the APK.
            boolean performExtraScan = !isEngineWhitelisted;

            Rule[] detectionRules = ThreatScanner.loadRules(ctx);
            ThreatScanner.runRules(ctx.getPackageName(), record, match, deepScan, forceScan, performExtraScan, detectionRules);

            // The snapshot taken before the rules ran means the rename happens only when the rules
            // alone made the app malware; a name the engine set earlier is kept.
            if (match.isMalware() && !wasMalwareBeforeRuleScan) {
                match.setMalwareName("AI Engine Detected");
            }

            // A malware verdict or an engine whitelist returns at this point, so the zip is never
            // opened and the cloud is never queried on this path.
            if (match.isMalware() || isEngineWhitelisted) {
                Match targetMatch = new Match(match);
                return ScanFinalizer.finish(targetMatch, startTimestamp);
            }

            // 執行雲端雜湊比對
            final HashSet<FileHash> queryList = new HashSet<>();
            // Three indexes map a key (MD5, SHA-256 or package name) to each OnlineHash carrying
            // it, so a cloud hit on any key can be traced back to the APK or to one of its
            // entries.
            final HashMap<String, HashSet<OnlineHash>> potentialMatchesMd5 = new HashMap<>();
            final HashMap<String, HashSet<OnlineHash>> potentialMatchesSha256 = new HashMap<>();
            final HashMap<String, HashSet<OnlineHash>> potentialMatchesPkg = new HashMap<>();

            // The top-level entry gets no sub path or sub digests here, and it is the only entry
            // placed in the package-name index.
            OnlineHash topHash = new OnlineHash(applicationInfo.packageName, false, record.getSha256(), record.getMd5());
            topHash.subName = applicationInfo.packageName;

            HashUtils.addOnlineHash(potentialMatchesMd5, record.getMd5(), topHash);
            HashUtils.addOnlineHash(potentialMatchesSha256, record.getSha256(), topHash);
            HashUtils.addOnlineHash(potentialMatchesPkg, targetPackageName, topHash);

            // The query id joins the package name and the MD5: "com.example.app" with MD5 "<md5>"
            // gives "com.example.app-<md5>".
            String uniqueId = applicationInfo.packageName + "-" + record.getMd5();
            queryList.add(new FileHash(uniqueId, record.getSha256(), record.getMd5()));

            // 掃描內部檔案
            final String apkPath = applicationInfo.publicSourceDir;
            final File apkFile = new File(apkPath);

            // try-with-resources closes the zip. A failure to open or enumerate it is only
            // printed, and the cloud query still runs with the top-level hashes already indexed.
            try (ZipFile zipFile = new ZipFile(apkFile)) {

                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName().toLowerCase();

                    // Empty entries are skipped. An entry whose size is unknown reports -1 from
                    // getSize and is still read.
                    if (entry.getSize() == 0) continue;

                    // getName includes the directory path, so this matches only an entry with
                    // exactly this name at the archive root, ignoring case.
                    if (entry.getName().equalsIgnoreCase("libdrweb-mobile-engine.so")) continue;

                    // Only code-bearing entries are hashed, chosen by the lowercased extension;
                    // for example "classes.dex" and "lib/x86/libfoo.so" qualify, while "res/a.png"
                    // does not.
                    if (entryName.endsWith(".dex") || entryName.endsWith(".so") || entryName.endsWith(".jar") || entryName.endsWith(".exe")) {
                        try (InputStream ein = zipFile.getInputStream(entry);
                             BufferedInputStream bin = new BufferedInputStream(ein)) {
                            // Each entry record carries the APK's digests together with its own
                            // path and digests, so a hit can later be reported as a nested file of
                            // this package.
                            OnlineHash sh = new OnlineHash(applicationInfo.packageName, false, record.getSha256(), record.getMd5());
                            sh.subName = applicationInfo.packageName;
                            sh.subPath = entry.getName();

                            HashMap<String, String> hashes = HashUtils.computeDigests(new String[]{
                                    "MD5",
                                    "SHA-256"
                            }, bin);

                            // A digest missing from the result becomes an empty string.
                            sh.subMd5 = (hashes.get("MD5") != null) ? hashes.get("MD5") : "";
                            sh.subSha256 = (hashes.get("SHA-256") != null) ? hashes.get("SHA-256") : "";

                            // An entry is indexed only when both digests exist, and only under MD5
                            // and SHA-256, never under the package name.
                            if (!sh.subMd5.isEmpty() && !sh.subSha256.isEmpty()) {
                                HashUtils.addOnlineHash(potentialMatchesMd5, sh.subMd5, sh);
                                HashUtils.addOnlineHash(potentialMatchesSha256, sh.subSha256, sh);
                            }
                        } catch (Throwable e) {
                            // entries that cannot be read are skipped
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // 與雲端資料庫比對
            Map<String, String> found = CloudReporter.queryMalwareDatabase(this.context, potentialMatchesSha256.keySet(), potentialMatchesMd5.keySet(), potentialMatchesPkg.keySet(), queryList, "tag_packages_end");

            // The result maps each matched key to a malware name. Each entry is removed with
            // iter.remove once it is handled, so the map is empty after the loop.
            Iterator<Map.Entry<String, String>> iter = found.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> f = iter.next();
                String foundKey = f.getKey();
                String malwareValue = f.getValue();

                HashSet<OnlineHash> hashes = null;
                // Lookup order is SHA-256, then MD5, then package name. A key found in more than
                // one index resolves to the first of these, and a key found in none is ignored.
                if (potentialMatchesSha256.containsKey(foundKey)) {
                    hashes = potentialMatchesSha256.get(foundKey);
                } else if (potentialMatchesMd5.containsKey(foundKey)) {
                    hashes = potentialMatchesMd5.get(foundKey);
                } else if (potentialMatchesPkg.containsKey(foundKey)) {
                    hashes = potentialMatchesPkg.get(foundKey);
                }

                if (hashes != null) {
                    for (OnlineHash oh : hashes) {
                        // Entries whose file flag is set are not reported here.
                        if (oh.file) continue;

                        // Each hit becomes its own AppMatch that is merged into the main one, so
                        // several hits add several tags and nested files.
                        AppMatch m = new AppMatch(oh.id);

                        // A hit on a zip entry is tagged as malicious content and recorded as a
                        // nested file; a hit on the APK or the package name is tagged as malware.
                        if (oh.hasSubHash()) {
                            m.addTag(Rule.ThreatDescriptor.createMaliciousContent());
                        } else {
                            m.addTag(Rule.ThreatDescriptor.createMalware());
                        }

                        m.escalateType(ThreatScanner.RiskLevel.MALWARE);
                        m.setMalwareName(malwareValue);
                        m.setMd5(oh.md5);
                        m.setSha256(oh.sha256);

                        if (oh.hasSubHash()) {
                            m.getNestedFiles().add(new AppMatch.NestedFile(oh.subPath, oh.subSha256, oh.subMd5));
                        }
                        match.merge(m);
                    }
                }
                iter.remove();
            }

            Match targetMatch = new Match(match);

            return ScanFinalizer.finish(targetMatch, startTimestamp);

        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed yields null, which onPostExecute treats as nothing
            // to report.
            return null;
        } catch (Throwable e) {
            // Any other failure also yields null, so a partial result is never shown.
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        // obj is whatever doInBackground returned: a Match, or null.
        Match result = (Match) obj;
        // The callback's target must be a PackageChangeReceiver, because the cast fails otherwise;
        // the notification goes through that receiver owner's notifier.
        if (result != null) {
            ((PackageChangeReceiver) callback.target).owner.notifier.showRealTimeNotification(result);
        }
    }
}
