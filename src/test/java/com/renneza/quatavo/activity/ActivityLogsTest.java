/*
 * Tests ActivityLogs, which lists recorded events grouped by day from the "statistics" list in
 * AppPreferences. The first test records two events for today, appends a hand-built day forty days
 * back and checks the rows. It then picks the first option of the send menu's dialog, after which
 * only today's header and events remain. The second test switches the device to a 12-hour clock
 * and checks the shape of an event's time text.
 */
package com.renneza.quatavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.util.StatisticsReader;
import app.util.StatisticsWriter;
import billing.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogsTest {

    @Test
    public void listsEventsByDateAndDeletesOldDays() {
        StatisticsWriter.recordStatistics(RuntimeEnvironment.getApplication(), "first event");
        StatisticsWriter.recordStatistics(RuntimeEnvironment.getApplication(), "second event");
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The days StatisticsWriter just saved, read back so an older day can be added beside
        // them.
        ArrayList<StatisticsReader.DailyStatistics> days = prefs.getList(StatisticsReader.DailyStatistics.class, "statistics");
        StatisticsReader.DailyStatistics old = new StatisticsReader.DailyStatistics();
        // 40 days times 24 h times 3600 s times 1000 ms before now, formatted as the yyyyMMdd key
        // each day uses.
        old.date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        old.logFile = new ArrayList<>();
        old.logFile.add(new StatisticsReader.LogEntry("old event"));
        days.add(old);
        // Writes the list back under the same key so the screen loads today and the old day
        // together.
        prefs.putList("statistics", days);

        ActivityLogs logs = Robolectric.buildActivity(ActivityLogs.class).setup().get();
        RecyclerView list = logs.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // today's date header, its two events (newest first), then the old day and its event
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("second event", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.event)).getText().toString());
        assertEquals("first event", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.event)).getText().toString());

        shadowOf(logs).clickMenuItem(R.id.send);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView options = dialog.findViewById(R.id.listview);
        options.performItemClick(options.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Five rows drop to three: the old day's header and its one event are gone, and today's
        // header with its two events stays.
        assertEquals(3, list.getAdapter().getItemCount());
        // Also checks the stored data: only one day is left, not just the rows on screen.
        assertEquals(1, StatisticsReader.loadStatistics(logs, -1).size());
    }

    @Test
    public void aTwelveHourClockShowsTheAmPmMarker() {
        // Robolectric's setting for the device's 24-hour preference; false makes it a 12-hour
        // clock.
        ShadowSettings.set24HourTimeFormat(false);
        StatisticsWriter.recordStatistics(RuntimeEnvironment.getApplication(), "an event");

        ActivityLogs logs = Robolectric.buildActivity(ActivityLogs.class).setup().get();
        RecyclerView list = logs.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        String time = ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.time)).getText().toString();
        // Two-digit hours, minutes and seconds then AM or PM; the actual text is the failure
        // message so a mismatch shows what was printed.
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d [AP]M"));
    }
}
