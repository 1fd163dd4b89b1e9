package app.watchlist;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.scan2.Match;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The results the user whitelisted or keeps monitored, by display name (package name or file
 * path), kept in the default preferences. The app reaches it as DeviceStatus.getWhitelist().
 */
public final class Watchlist {
    public final LinkedHashMap<String, MatchRecord> apps = new LinkedHashMap<>();
    public final LinkedHashMap<String, MatchRecord> files = new LinkedHashMap<>();
    private final Context context;

    public Watchlist(Context context) {
        this.context = context;
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("watchlist", null);
        if (stored != null) {
            ArrayList<MatchRecord> records = new Gson().fromJson(stored, new TypeToken<ArrayList<MatchRecord>>() {
            }.getType());
            for (MatchRecord record : records) mapOf(record).put(record.getDisplayName(), record);
        }
    }

    private LinkedHashMap<String, MatchRecord> mapOf(MatchRecord record) {
        return record.getMatch().hasAppMatch() ? apps : files;
    }

    /**
     * Whether the package or file is whitelisted, so scans leave it out.
     */
    public synchronized boolean isWhitelisted(String unused, String key) {
        MatchRecord record = apps.containsKey(key) ? apps.get(key) : files.get(key);
        return record != null && record.isWhitelisted();
    }

    /**
     * Whitelists the result, or keeps it monitored.
     */
    public void setIgnored(Match match, boolean monitor) {
        MatchRecord record = new MatchRecord(match);
        record.setMonitored(monitor);
        record.setWhitelisted(!monitor);
        save(record);
    }

    public synchronized void save(MatchRecord record) {
        mapOf(record).put(record.getDisplayName(), record);
        store();
    }

    public synchronized void remove(String key) {
        if (apps.remove(key) != null || files.remove(key) != null) store();
    }

    private void store() {
        ArrayList<MatchRecord> records = new ArrayList<>(apps.values());
        records.addAll(files.values());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("watchlist", new Gson().toJson(records)).apply();
    }
}
