/*
 * Scans one file in the background and builds a Match describing any threat found in it.
 * doInBackground hashes the file and checks its SHA-256 against a known set. Otherwise it runs the
 * native SDK scan and, when the archive parses as a package, the rule engine, stopping early
 * through ScanFinalizer on a malware verdict or whitelist hit. Failing that, it gathers MD5 and
 * SHA-256 digests of the file and of selected zip entries, plus the package name, queries the
 * cloud database and merges each hit into the file's match. onPostExecute then uses the cache
 * record to store the file's timestamp and show a notification.
 */
package app.scan3;

import archive.ApkFile;

import app.async.CallbackTask;
import app.cloud.CloudReporter;
import app.realtime.RealTimeProtection;
import app.scan.ThreatScanner;
import app.scan2.AppMatch;
import app.scan2.FileMatch;
import app.scan2.Match;
import app.manifest.PackageRecord;

import scan.EngineInfo;
import scan.FileHash;
import scan.HashUtils;
import scan.OnlineHash;
import scan.rules.ThreatInfo2;

import app.cache.CacheRecord;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyrovik.engine.SDK;
import com.cyrovik.engine.ScanResult;
import com.cyrovik.engine.ThreatInfo;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class FileScanTask extends CallbackTask {
    public final File file;
    public final Context service;
    public final boolean deepScan;
    public final boolean fullScan;
    /**
     * Passed as the first argument of every OnlineHash and of the top-level FileHash built for
     * this file.
     */
    public final String packageName;
    /**
     * May be null, in which case onPostExecute does nothing.
     */
    public final CacheRecord cache;

    public FileScanTask(File file,
                        Context service,
                        boolean deepScan,
                        boolean fullScan,
                        String packageName,
                        CacheRecord cache) {
        this.file = file;
        this.service = service;
        this.deepScan = deepScan;
        this.fullScan = fullScan;
        this.packageName = packageName;
        this.cache = cache;
    }

    @Override
    public final Object doInBackground() {
        // Captured once and handed to ScanFinalizer.finish on each return path that produces a
        // match.
        long scanStartTime = System.currentTimeMillis();
        Match match = null;
        ApkFile apkFile = new ApkFile(file);
        // The whole scan runs only when a non-empty SHA-256 was computed. Otherwise null is
        // returned, and onPostExecute then records nothing.
        if (apkFile.getSha256() != null && !apkFile.getSha256().isEmpty()) {
            FileMatch fileMatch = new FileMatch(file);
            fileMatch.setMd5(apkFile.getMd5());
            fileMatch.setSha256(apkFile.getSha256());
            PackageRecord packageRecord = null;
            // A hash in this set is marked malware with a fixed test-file name and skips the SDK,
            // rule and cloud steps, going straight to the final finish call.
            if (ScanService.TRUSTED_HASHES.contains(apkFile.getSha256())) {
                fileMatch.updateType(ThreatScanner.RiskLevel.MALWARE);
                fileMatch.setMalwareName("EICAR Testvirus (not-a-malware)");
            } else {
                boolean isInWhitelist = false;
                try {
                    // A null result leaves isInWhitelist false and fileMatch unchanged, so the
                    // rule step still runs.
                    ScanResult result = SDK.scanFile(file.getAbsolutePath());
                    if (result != null) {
                        isInWhitelist = result.isInWhitelist;
                        // Whitelisted or CLEAN results add nothing here; a whitelist hit still
                        // ends the scan after the rule step.
                        if (!isInWhitelist && result.status != ScanResult.ScanStatus.CLEAN) {
                            ArrayList<ThreatInfo2> threates = new ArrayList<>();
                            for (ThreatInfo threat : result.threats) {
                                // every category is reported as malware
                                switch (threat.category) {
                                    default:
                                        break;
                                }
                                threates.add(new ThreatInfo2(threat.name, ThreatScanner.RiskLevel.MALWARE));
                            }
                            fileMatch.updateType(ThreatScanner.RiskLevel.MALWARE);
                            // Generic name, kept when several threats are found. For example, two
                            // threats leave the name as is and add both as tags, while a single
                            // threat "X" becomes the name and gets a "Malware" tag unless it
                            // starts with "not a virus" in any case.
                            fileMatch.setMalwareName("Trojan/Malware");

                            if (threates.size() > 0) {
                                // Only the first threat's id is recorded as the engine result,
                                // together with the signature engine version.
                                fileMatch.addEngine(fileMatch.getSha256(), new EngineInfo(Settings.getSignatureEngineVersion(service, false), threates.get(0).getId()));
                                if (threates.size() == 1) {
                                    fileMatch.setMalwareName(threates.get(0).getId());
                                    if (!fileMatch.getMalwareName().toLowerCase().startsWith("not a virus")) {
                                        fileMatch.addTag(new ThreatInfo2("Malware", ThreatScanner.RiskLevel.MALWARE));
                                    }
                                } else {
                                    for (ThreatInfo2 threat : threates) {
                                        fileMatch.addTag(threat);
                                    }
                                }

                            }
                        }
                    }
                } catch (LinkageError e) {
                    // native scan engine is not available
                }
                // Any exception during package parsing or rule evaluation is swallowed, so
                // fileMatch keeps whatever the SDK step set.
                try {
                    PackageManager pm = service.getPackageManager();
                    // package info flags for the archive
                    PackageInfo pi = pm.getPackageArchiveInfo(apkFile.getPath(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 134241391 : 23663);
                    // Assigned before pi is checked, so whenever this line runs the archive
                    // condition below is met even if the package cannot be parsed.
                    apkFile.mimeType = "application/vnd.android.package-archive";
                    if (pi != null) {
                        packageRecord = new PackageRecord(pm, pi, apkFile);
                        fileMatch.setPackageName(packageRecord.getPackageName());
                        String selfPackage = service.getPackageName();
                        // Snapshot taken before the rules run so the check below can tell whether
                        // the rules newly flagged the file.
                        final boolean isMalware = fileMatch.isMalware();
                        final boolean deepScan = this.deepScan;
                        final boolean fullScan = this.fullScan;
                        final boolean isNotWhitelisted = !isInWhitelist;
                        ThreatScanner.runRulesExcludingSystem(selfPackage, packageRecord, fileMatch, deepScan, fullScan, isNotWhitelisted, ThreatScanner.loadRules(service));
                        // Only a match turned malicious by the rules is renamed; one already
                        // flagged by the SDK keeps its name.
                        if (fileMatch.isMalware() && !isMalware) {
                            fileMatch.setMalwareName("AI Engine Detected");
                        }


                    }
                } catch (Exception ignored) {
                } finally {
                    apkFile.getMimeType();
                }
                // Malware from any earlier step, or a whitelist hit, skips the cloud lookup
                // entirely.
                if (fileMatch.isMalware() || isInWhitelist) {
                    return ScanFinalizer.finish(new Match(fileMatch), scanStartTime);
                }
                HashSet<FileHash> fileHashes = new HashSet<>();
                // md5Map, sha256Map and nameMap map each queried key back to the OnlineHash
                // records that produced it, so a cloud hit can be traced to the file or entry.
                HashMap<String, HashSet<OnlineHash>> md5Map = new HashMap<>();
                HashMap<String, HashSet<OnlineHash>> sha256Map = new HashMap<>();
                HashMap<String, HashSet<OnlineHash>> nameMap = new HashMap<>();
                // The top-level record is registered under the file's own MD5 and SHA-256 keys.
                OnlineHash hash = new OnlineHash(packageName, true, apkFile.getSha256(), apkFile.getMd5());
                HashUtils.addOnlineHash(md5Map, apkFile.getMd5(), hash);
                HashUtils.addOnlineHash(sha256Map, apkFile.getSha256(), hash);
                fileHashes.add(new FileHash(packageName, apkFile.getSha256(), apkFile.getMd5()));
                if (apkFile.getPath().toLowerCase().endsWith(".apk") || apkFile.getMimeType().equals("application/zip") || apkFile.getMimeType().equals("application/java-archive") || apkFile.getMimeType().equals("application/vnd.android.package-archive")) {
                    // appName is the parsed package name, so the first branch runs only when
                    // package parsing succeeded.
                    String appName = "";
                    if (packageRecord != null) {
                        appName = packageRecord.getPackageName();
                    }
                    if (!appName.isEmpty()) {
                        // The shared top-level record gains a subName and is also registered under
                        // the package name.
                        hash.subName = appName;
                        HashUtils.addOnlineHash(nameMap, appName, hash);
                        try (ZipFile zip = new ZipFile(file)) {
                            Enumeration<? extends ZipEntry> entries = zip.entries();
                            while (entries.hasMoreElements()) {
                                ZipEntry zipEntry = entries.nextElement();
                                String entryName = zipEntry.getName().toLowerCase();
                                // Zero-size entries are skipped; an unknown size is reported as
                                // -1, so such entries are still hashed.
                                if (zipEntry.getSize() == 0)
                                    continue;
                                // This named native library entry is never hashed.
                                if (entryName.equalsIgnoreCase("libdrweb-mobile-engine.so"))
                                    continue;
                                // In a parsed package, only code-bearing entries are hashed.
                                if (entryName.endsWith(".dex") ||
                                        entryName.endsWith(".so") ||
                                        entryName.endsWith(".jar") ||
                                        entryName.endsWith(".exe")) {
                                    try (InputStream input = zip.getInputStream(zipEntry);
                                         BufferedInputStream bufferedInput = new BufferedInputStream(input)) {

                                        // Each entry gets its own record carrying the parent
                                        // file's hashes plus the entry path and digests.
                                        OnlineHash hash2 = new OnlineHash(packageName, true, apkFile.getSha256(), apkFile.getMd5());
                                        hash2.subName = appName;
                                        hash2.subPath = zipEntry.getName();

                                        HashMap<String, String> hashes = HashUtils.computeDigests(new String[]{"MD5", "SHA-256"}, bufferedInput);
                                        // A missing digest becomes an empty string, and such an
                                        // entry is then not registered in either map.
                                        hash2.subMd5 = hashes.get("MD5") != null ? hashes.get("MD5") : "";
                                        hash2.subSha256 = hashes.get("SHA-256") != null ? hashes.get("SHA-256") : "";
                                        if (!hash2.subMd5.isEmpty() && !hash2.subSha256.isEmpty()) {
                                            HashUtils.addOnlineHash(md5Map, hash2.subMd5, hash2);
                                            HashUtils.addOnlineHash(sha256Map, hash2.subSha256, hash2);
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else if (apkFile.getMimeType().equals("application/zip")) {
                        try (ZipFile zip = new ZipFile(file)) {
                            // The archive counts as a package when all three entries exist;
                            // otherwise every non-empty entry is hashed.
                            boolean isApk = zip.getEntry("AndroidManifest.xml") != null && (zip.getEntry("resources.arsc") != null && zip.getEntry("classes.dex") != null);
                            Enumeration<? extends ZipEntry> entries = zip.entries();
                            while (entries.hasMoreElements()) {
                                ZipEntry zipEntry = entries.nextElement();
                                String entryName = zipEntry.getName().toLowerCase();
                                if (zipEntry.getSize() == 0)
                                    continue;
                                if (entryName.equalsIgnoreCase("libdrweb-mobile-engine.so"))
                                    continue;
                                if (!isApk || (entryName.endsWith(".dex") || entryName.endsWith(".so") || entryName.endsWith(".jar") || entryName.endsWith(".exe"))) {
                                    try (InputStream input = zip.getInputStream(zipEntry);
                                         BufferedInputStream bufferedInput = new BufferedInputStream(input)) {

                                        OnlineHash hash2 = new OnlineHash(packageName, true, apkFile.getSha256(), apkFile.getMd5());
                                        hash2.subPath = zipEntry.getName();
                                        HashMap<String, String> hashes = HashUtils.computeDigests(new String[]{"MD5", "SHA-256"}, bufferedInput);
                                        hash2.subMd5 = hashes.get("MD5") != null ? hashes.get("MD5") : "";
                                        hash2.subSha256 = hashes.get("SHA-256") != null ? hashes.get("SHA-256") : "";
                                        if (!isApk) {
                                            // Only for non-package archives, each entry is also
                                            // queried as a file of its own. For example, entry
                                            // docs/x.bin in /sdcard/a.zip gives the path
                                            // /sdcard/a.zip/docs/x.bin.
                                            fileHashes.add(new FileHash(file.getAbsolutePath() + "/" + zipEntry.getName(), hash2.subSha256, hash2.subMd5));
                                        }
                                        if (!hash2.subMd5.isEmpty() && !hash2.subSha256.isEmpty()) {
                                            HashUtils.addOnlineHash(md5Map, hash2.subMd5, hash2);
                                            HashUtils.addOnlineHash(sha256Map, hash2.subSha256, hash2);
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
                Set<String> sha256Set = sha256Map.keySet();
                Set<String> md5Set = md5Map.keySet();
                Set<String> nameSet = nameMap.keySet();
                // Each result maps a matched key to the malware name used for it.
                HashMap<String, String> results = CloudReporter.queryMalwareDatabase(service, sha256Set, md5Set, nameSet, fileHashes, "tag_packages_end");

                Iterator<Map.Entry<String, String>> iterator = results.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String hash2 = entry.getKey();
                    String name = entry.getValue();
                    // The key is looked up in the SHA-256, then MD5, then name maps, and the first
                    // map containing it supplies the records.
                    boolean wasSha256 = sha256Map.containsKey(hash2);
                    boolean wasMd5 = md5Map.containsKey(hash2);
                    HashSet<OnlineHash> tmpData = null;
                    if (wasSha256) tmpData = sha256Map.get(hash2);
                    else if (wasMd5) tmpData = md5Map.get(hash2);
                    else if (nameMap.containsKey(hash2)) tmpData = nameMap.get(hash2);
                    if (tmpData != null) {
                        for (OnlineHash tmpHash : tmpData) {
                            // Only records with the file flag set yield matches; every record
                            // built above sets it to true.
                            if (tmpHash.file) {
                                File hashFile = new File(tmpHash.id);

                                FileMatch tmpMatch = new FileMatch(hashFile);
                                if (tmpHash.hasSubHash()) {
                                    // Records with a sub hash are tagged as malicious content and,
                                    // below, get a nested file entry; top-level records get a
                                    // plain "Malware" tag.
                                    tmpMatch.addTag(ThreatInfo2.createMaliciousContent());
                                } else {
                                    tmpMatch.addTag(new ThreatInfo2("Malware", ThreatScanner.RiskLevel.MALWARE));
                                }
                                tmpMatch.updateType(ThreatScanner.RiskLevel.MALWARE);
                                tmpMatch.setMalwareName(name);
                                tmpMatch.setMd5(tmpHash.md5);
                                tmpMatch.setSha256(tmpHash.sha256);
                                // The package name is filled only when the hit key is also a
                                // package name in nameMap.
                                tmpMatch.setPackageName(nameMap.containsKey(hash2) ? hash2 : "");
                                if (tmpHash.hasSubHash()) {
                                    tmpMatch.getNestedFiles().add(new AppMatch.NestedFile(tmpHash.subPath, tmpHash.subSha256, tmpHash.subMd5));
                                }
                                // Every hit is merged into the one fileMatch, so a file collects
                                // all its cloud detections.
                                fileMatch.mergeFrom(tmpMatch);
                            }
                        }
                    }
                    iterator.remove();
                }
            }
            // Reached after the known-hash or cloud path; finish may still return null for a match
            // without risk.
            match = ScanFinalizer.finish(new Match(fileMatch), scanStartTime);
        }
        return match;
    }

    @Override
    public final void onPostExecute(Object resultObject) {
        // A null result from doInBackground skips the cache update below.
        Match result = (Match) resultObject;
        CacheRecord cache = this.cache;
        if (cache != null && result != null) {
            // The cache fields are cast, so protection must be a RealTimeProtection, file a File
            // and timestamp a Long.
            RealTimeProtection protection = (RealTimeProtection) cache.protection;
            // Stores the file's path with the cached timestamp before showing the notification.
            protection.fileTimes.put(((File) cache.file).getAbsolutePath(), (Long) cache.timestamp);
            protection.notifier.showRealTimeNotification(result);
        }
    }
}
