/*
 * Loads per-day statistics records from the default shared preferences, where they are kept under
 * the "statistics" key as JSON strings joined by a fixed separator. Gson parses each piece into a
 * DailyStatistics holding a date and a list of timestamped LogEntry objects, and pieces that fail
 * to parse are skipped. The result keeps the stored order and is cut to the requested limit. Any
 * other failure returns what was collected up to that point.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import androidx.preference.PreferenceManager;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

//Reads saved statistics
public final class StatisticsReader {
    public static final class LogEntry {
        public LogEntry(String event) {this.event = event;}
        /**
         * The timestamp is taken when the entry is constructed, formatted as yyyyMMddHHmmss in the
         * default locale, and Gson stores it under the name mTime.
         */
        @SerializedName("mTime")
        private final String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        @SerializedName("mEvent")
        private final String event;
        public final String getTime(){return this.time;}
        public final String getEvent(){return this.event;}
    }
    public static final class DailyStatistics {
        @SerializedName("date")
        public String date;
        @SerializedName("logfile")
        public ArrayList<LogEntry> logFile;
    }
    //Returns the stored daily statistics, at most limit entries (-1 for all).
    public static ArrayList<DailyStatistics> loadStatistics(Context context, int limit) {
        ArrayList dailyStatistics = new ArrayList();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Gson gson = new Gson();
            ArrayList list = new ArrayList();
            // An empty stored string splits into no pieces, which gives an empty result.
            Iterator entries = (new ArrayList(Arrays.asList(TextUtils.split(prefs.getString("statistics", ""), "‚‗‚")))).iterator();
            while(entries.hasNext()) {
                String string = (String)entries.next();
                try {
                    list.add(gson.fromJson(string, DailyStatistics.class));
                } catch (Throwable ignored) {}
            }
            Iterator iterator = list.iterator();
            // Entries are copied until the source runs out or, when limit is not -1, the count
            // reaches limit; with limit 3 and 5 stored days, the first 3 are returned. Any other
            // limit of 0 or below never equals the size after an add, so every entry is returned.
            do {
                if (!iterator.hasNext()) {
                    return dailyStatistics;
                }
                DailyStatistics stats = (DailyStatistics)iterator.next();
                dailyStatistics.add(stats);
            } while(limit == -1 || dailyStatistics.size() != limit);
            return dailyStatistics;
        } catch (Exception ignored) {
            return dailyStatistics;
        }
    }
}
