package app.scan;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.manifest.PackageRecord;
import app.scan2.AppMatch;
import app.scan2.FileMatch;
import app.scan2.Match;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.activity.settings.Settings;

import billing.AppPreferences;

import org.greenrobot.eventbus.EventBus;

import scan.ScanListener;
import scan.rules.Rule;
import scan.rules.UntrustedSourceRule;

import util.ScanEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The one results store of the scans, which the app reaches as DeviceStatus.getThreatScanner()
 * (also named getRemovalManager, getStore, getResults, getMatchDatabase, getMatchStore and
 * getThreats by its callers), and the rule engine the scans run.
 */
public final class ThreatScanner {

    public enum RiskLevel {
        NONE(0),
        INFORMATIVE(1),
        WARNING(2),
        SUSPICIOUS(3),
        MALWARE(4);

        private final int risk;

        RiskLevel(int risk) {
            this.risk = risk;
        }

        public int risk() {
            return risk;
        }
    }

    /**
     * Rule descriptions by language code.
     */
    public static final class Descriptions extends HashMap<String, String> {
    }

    /**
     * Which results a count or list covers.
     */
    public enum ScanScope {
        Apps,
        Files,
        Both
    }

    /**
     * Set by ScanService.cancelScan; a scan clears it when it starts.
     */
    public static volatile boolean cancelled = false;

    /**
     * The results of one kind, by match key, and the device status they give.
     */
    public final class Results {
        public final LinkedHashMap<String, Match> matches = new LinkedHashMap<>();
        public DeviceStatus.RiskLevel riskLevel = DeviceStatus.RiskLevel.Safe;

        public void clear() {
            synchronized (ThreatScanner.this) {
                matches.clear();
                refreshLevels();
                save();
            }
        }
    }

    public final Results appResults = new Results();
    public final Results fileResults = new Results();

    private final Context context;
    private final ScanListener listener;

    public ThreatScanner(Context context, ScanListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        String stored = PreferenceManager.getDefaultSharedPreferences(this.context).getString("scan_results", null);
        if (stored != null) {
            ArrayList<Match> matches = new Gson().fromJson(stored, new TypeToken<ArrayList<Match>>() {
            }.getType());
            for (Match match : matches) resultsOf(match).matches.put(match.getMatchKey(), match);
            refreshLevels();
        }
    }

    private Results resultsOf(Match match) {
        return match.hasAppMatch() ? appResults : fileResults;
    }

    private List<Results> resultsOf(ScanScope scope) {
        ArrayList<Results> list = new ArrayList<>();
        if (scope != ScanScope.Files) list.add(appResults);
        if (scope != ScanScope.Apps) list.add(fileResults);
        return list;
    }

    private synchronized void refreshLevels() {
        for (Results results : resultsOf(ScanScope.Both)) {
            int risk = RiskLevel.NONE.risk();
            for (Match match : results.matches.values()) risk = Math.max(risk, match.getMatchType().risk());
            // NONE and INFORMATIVE leave the device safe; WARNING, SUSPICIOUS and MALWARE map in order.
            results.riskLevel = DeviceStatus.RiskLevel.values()[Math.max(0, risk - 1)];
        }
    }

    /**
     * Adds a result under its match key.
     *
     * @param save        write the store to the preferences afterwards
     * @param changesOnly return true only when the key is new or its content changed
     * @param ignoreCheck leave out a key the user whitelisted
     * @param replace     replace a stored result of the same key; false keeps the stored one
     * @return whether the result was stored (with changesOnly: stored and new or changed)
     */
    public synchronized boolean register(Match match, boolean save, boolean changesOnly, boolean ignoreCheck, boolean replace) {
        String key = match.getMatchKey();
        Results results = resultsOf(match);
        Match stored = results.matches.get(key);
        if (stored != null && !replace) return false;
        if (ignoreCheck && DeviceStatus.instance.getWhitelist().isWhitelisted(null, key)) return false;
        boolean changed = stored == null || stored.contentHash() != match.contentHash();
        results.matches.put(key, match);
        // A detected file is moved into the Quarantine folder as it is recorded; Home deletes or
        // restores it from there.
        if (match.hasFileMatch() && match.getMatchType().risk() > RiskLevel.NONE.risk() && match.getFileMatch().getQuarantineFile() == null)
            match.getFileMatch().quarantine(context);
        refreshLevels();
        if (save) save();
        return !changesOnly || changed;
    }

    public boolean addResult(Match match, boolean save, boolean changesOnly, boolean ignoreCheck, boolean replace) {
        return register(match, save, changesOnly, ignoreCheck, replace);
    }

    public boolean evaluate(Match match, boolean save, boolean changesOnly, boolean ignoreCheck, boolean replace) {
        return register(match, save, changesOnly, ignoreCheck, replace);
    }

    public boolean addMatch(Match match, boolean save, boolean changesOnly, boolean ignoreCheck, boolean replace) {
        return register(match, save, changesOnly, ignoreCheck, replace);
    }

    public synchronized Match find(String key) {
        Match match = appResults.matches.get(key);
        return match != null ? match : fileResults.matches.get(key);
    }

    public Match findEntry(String key) {
        return find(key);
    }

    public Match get(String key) {
        return find(key);
    }

    /**
     * Removes the result of this key and returns it, or null when there was none.
     */
    public synchronized Match removeResult(String key) {
        Match match = appResults.matches.remove(key);
        if (match == null) match = fileResults.matches.remove(key);
        if (match != null) {
            refreshLevels();
            save();
        }
        return match;
    }

    public Match remove(String key) {
        return removeResult(key);
    }

    public Match removePath(String path) {
        return removeResult(path);
    }

    /**
     * Stores a changed result again (the cloud report marks it reported).
     */
    public synchronized void save(Match match) {
        if (find(match.getMatchKey()) != null) resultsOf(match).matches.put(match.getMatchKey(), match);
        save();
    }

    public synchronized void save() {
        ArrayList<Match> all = getMatches(ScanScope.Both);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("scan_results", new Gson().toJson(all)).apply();
        // Home refreshes its counts and lists when the stored results change.
        EventBus.getDefault().post(new ScanEvent());
    }

    public synchronized ArrayList<Match> getMatches(ScanScope scope) {
        ArrayList<Match> list = new ArrayList<>();
        for (Results results : resultsOf(scope)) list.addAll(results.matches.values());
        return list;
    }

    private synchronized int count(ScanScope scope, RiskLevel level) {
        int count = 0;
        for (Match match : getMatches(scope))
            if (match.getMatchType() == level) count++;
        return count;
    }

    public int countThreats(ScanScope scope) {
        return count(scope, RiskLevel.MALWARE);
    }

    public int countRisks(ScanScope scope) {
        return count(scope, RiskLevel.SUSPICIOUS);
    }

    public int countWarnings(ScanScope scope) {
        return count(scope, RiskLevel.WARNING);
    }

    /**
     * The detection rules of a scan: the life rules DownloadSignWorker stored (names under
     * life_rules_names, each rule's JSON under its name) that are valid, and, when the user turned
     * the check on, the untrusted-source rule with the installers the user trusts.
     */
    public static Rule[] loadRules(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        Gson gson = new Gson();
        ArrayList<Rule> rules = new ArrayList<>();
        for (String name : prefs.getStringList("life_rules_names")) {
            try {
                Rule rule = gson.fromJson(prefs.preferences.getString(name, null), Rule.class);
                if (rule != null && rule.isValid()) rules.add(rule);
            } catch (RuntimeException ignored) {
                // a stored rule that no longer parses is left out
            }
        }
        // The untrusted-source check is the SettingsScan switch "untrusted_installer".
        if (prefs.preferences.getBoolean("untrusted_installer", false))
            rules.add(new UntrustedSourceRule(Settings.getInstallerWhitelist(context), new Descriptions()));
        return rules.toArray(new Rule[0]);
    }

    /**
     * Runs each rule on an installed app and merges every match into target. The app itself is
     * skipped; rules marked pro or gov run only for those plans (deepScan = paid, forceScan = gov
     * plan); performExtraScan false (the engine whitelisted the APK) skips the rules.
     */
    public static void runRules(String selfPkg, PackageRecord record, AppMatch target, boolean deepScan, boolean forceScan, boolean performExtraScan, Rule[] rules) {
        if (!performExtraScan || selfPkg.equals(record.getPackageName())) return;
        for (Rule rule : rules) {
            if (Boolean.TRUE.equals(rule.getPro()) && !deepScan) continue;
            if (Boolean.TRUE.equals(rule.getGov()) && !forceScan) continue;
            target.merge(rule.match(record, selfPkg));
        }
    }

    /**
     * The same for an APK file: the rule matches raise the file match's level, tags and rules.
     */
    public static void runRulesExcludingSystem(String selfPkg, PackageRecord record, FileMatch target, boolean deepScan, boolean forceScan, boolean performExtraScan, Rule[] rules) {
        if (record.isSystem) return;
        AppMatch appMatch = new AppMatch(record.getPackageName());
        runRules(selfPkg, record, appMatch, deepScan, forceScan, performExtraScan, rules);
        target.mergeFrom(appMatch);
    }
}
