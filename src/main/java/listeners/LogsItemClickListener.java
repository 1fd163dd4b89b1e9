package listeners;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.renneza.quatavo.activity.ActivityLogs;
import com.renneza.quatavo.utility.adapter.OptionsAdapter;

import app.util.StatisticsReader;
import androidx.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Deletes the stored daily statistics older than the picked number of days, or all of them for
 * -1, in the logs screen.
 */
public final class LogsItemClickListener implements AdapterView.OnItemClickListener {
    public final ActivityLogs activity;
    public final OptionsAdapter adapter;

    public LogsItemClickListener(ActivityLogs activity, OptionsAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ActivityLogs activity = this.activity;
        // Example: a value of 7 puts the cut-off at the current moment minus 7 days, at the same
        // time of day.
        final int selection = adapter.options[position].value;
        if (selection != -1) {
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            calendar.add(Calendar.DAY_OF_MONTH, selection * -1);
            Date cutOff = calendar.getTime();
            ArrayList<StatisticsReader.DailyStatistics> list = StatisticsReader.loadStatistics(activity, -1);
            Iterator<StatisticsReader.DailyStatistics> iterator = list.iterator();
            while (iterator.hasNext()) {
                try {
                    StatisticsReader.DailyStatistics statistics = iterator.next();
                    // Dates are parsed to local midnight. An entry dated on the cut-off day
                    // therefore never counts as after the cut-off and goes to the same-day check
                    // below.
                    Date day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(statistics.date);
                    if (!day.after(cutOff)) {
                        // Remove the entries from before the cut-off day
                        long dayMillis = day.getTime();
                        long cutOffMillis = cutOff.getTime();
                        Time time = new Time();
                        time.set(cutOffMillis);
                        int year = time.year;
                        int month = time.month;
                        int monthDay = time.monthDay;
                        time.set(dayMillis);
                        // Entries from the cut-off's own calendar date are kept like newer ones.
                        // An entry with an unparseable date throws before this, so it is kept.
                        if (year != time.year || month != time.month || monthDay != time.monthDay) {
                            iterator.remove();
                        }
                    }
                } catch (ParseException ignore) {
                }
            }
            // Saves a separate copy, so the stored list and the list handed to populateLogs are
            // different objects.
            activity.preferences.putList("statistics", new ArrayList<>(list));
            activity.populateLogs(list);
        } else {
            // Clearing writes the statistics key straight through SharedPreferences, then shows an
            // empty log list.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            ArrayList<Object> statistics = new ArrayList<>();
            Gson gson = new Gson();
            ArrayList<String> json = new ArrayList<>();
            for (Object item : statistics) {
                json.add(gson.toJson(item));
            }
            sharedPreferences
                    .edit()
                    .putString("statistics", TextUtils.join("\u201a\u2017\u201a", json))
                    .apply();
            activity.populateLogs(new ArrayList<>());
        }
    }
}
