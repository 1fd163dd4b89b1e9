/*
 * Adds one event to today's statistics record and saves the updated list. It reads the stored
 * records with the same split-and-parse scheme that StatisticsReader uses, then finds or creates
 * today's record by its yyyyMMdd date and prepends a new timestamped entry. Saving goes through
 * AppPreferences getList and putList. Today's record either replaces the matching stored day, or
 * it goes at the front and the list is capped at the configured day limit.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import billing.AppPreferences;
import app.util.StatisticsReader.DailyStatistics;
import app.util.StatisticsReader.LogEntry;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

//Writes statistics events into today's entry.
public final class StatisticsWriter {
    public static void recordStatistics(Context context, String event) {
        Date currentDate = new Date();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        ArrayList dailyStatisticsList = new ArrayList();
        Iterator entries = (new ArrayList(Arrays.asList(TextUtils.split(prefs.getString("statistics", ""), "‚‗‚")))).iterator();
        while(entries.hasNext()) {
            String string = (String)entries.next();
            try {
                dailyStatisticsList.add(gson.fromJson(string, DailyStatistics.class));
            } catch (Throwable ignored) {}
        }
        String today = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(currentDate);
        DailyStatistics todayStatistics = null;
        Iterator iterator = dailyStatisticsList.iterator();
        while(iterator.hasNext()) {
            DailyStatistics stats = (DailyStatistics)iterator.next();
            // Records match on the date string; because equals is called on today, a record with a
            // null date simply does not match.
            if (today.equals(stats.date)) {
                todayStatistics = stats;
                break;
            }
        }
        if (todayStatistics == null) {
            todayStatistics = new DailyStatistics();
            todayStatistics.logFile = new ArrayList();
            // The same format as today is used, so a later call on the same day finds this record.
            todayStatistics.date = (new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(currentDate);
        }

        // Newest events come first, so trimming from index 100 drops the oldest ones; with 101
        // entries, clearing subList(100, 101) removes only the oldest.
        todayStatistics.logFile.add(0, new LogEntry(event));
        //Keep only the newest 100 events per day
        if (todayStatistics.logFile.size() > 100) {
            todayStatistics.logFile.subList(100, todayStatistics.logFile.size()).clear();
        }

        AppPreferences appPreferences = new AppPreferences(context);
        // The position search is repeated on the list AppPreferences returns, because that list is
        // the one that gets saved.
        ArrayList localDailyStatisticsList = appPreferences.getList(DailyStatistics.class, "statistics");
        int index = -1;

        for(int position = 0; position < localDailyStatisticsList.size(); ++position) {
            DailyStatistics stored = (DailyStatistics)localDailyStatisticsList.get(position);
            if (todayStatistics.date.equals(stored.date)) {
                index = position;
                break;
            }
        }

        // With no stored record for today, the new record is inserted at the front so days stay
        // newest first.
        if (index < 0) {
            AppPreferences newPreferences = new AppPreferences(context);
            ArrayList storedList = newPreferences.getList(DailyStatistics.class, "statistics");
            storedList.add(0, todayStatistics);
            // The stored limit is capped at 90 days. A stored -1 passes through Math.min unchanged
            // and turns trimming off. With 91 stored days and limit 90, the oldest day is removed.
            int limit = Math.min(newPreferences.preferences.getInt("statistics_limit", 90), 90);
            if (limit != -1 && storedList.size() > limit) {
                storedList.subList(limit, storedList.size()).clear();
            }

            newPreferences.putList("statistics", storedList);
        } else {
            localDailyStatisticsList.set(index, todayStatistics);
            appPreferences.putList("statistics", localDailyStatisticsList);
        }

    }
}
