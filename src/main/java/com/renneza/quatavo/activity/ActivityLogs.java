/*
 * Shows stored daily statistics logs as a list grouped by date, with menu dialogs for sending logs
 * and for choosing the retention limit. onCreate returns early when requireAuthentication(1) is
 * true; otherwise it loads up to 25 days through StatisticsReader and hands them to populateLogs.
 * populateLogs flattens each non-empty day into a Date row followed by its Event rows and builds a
 * LogsAdapter over them. Menu choices open a CustomDialogBuilder list whose taps go to
 * LogsItemClickListener or StatisticsLimitClickListener.
 */
package com.renneza.quatavo.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;
import app.util.StatisticsReader;
import app.dialog.CustomDialogBuilder;
import billing.BaseActivity;

import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.LogsAdapter;
import com.renneza.quatavo.utility.adapter.OptionsAdapter;

import localization.LocaleHelper;

import listeners.LogsItemClickListener;
import listeners.StatisticsLimitClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityLogs extends BaseActivity {
    public static final int defaultIndex;

    /**
     * Uses at most the first 25 elements, casting each to DailyStatistics, so any other element
     * type throws ClassCastException. For example, days with 2, 0 and 4 events give 3 + 0 + 5 = 8
     * rows, because the empty day gets no header.
     */
    public final void populateLogs(ArrayList logs) {
        ArrayList<StatisticsReader.DailyStatistics> statistics = new ArrayList<>();
        for (int i = 0; i < Math.min(logs.size(), 25); i++)
            statistics.add((StatisticsReader.DailyStatistics) logs.get(i));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        ArrayList<LogsAdapter.LogEntry> entries = new ArrayList<>();
        for (StatisticsReader.DailyStatistics statistic : statistics)
            if (!statistic.logFile.isEmpty()) {
                String dateString = statistic.date;
                LogsAdapter.LogEntry entry = new LogsAdapter.LogEntry();
                entry.title = dateString;
                entry.type = LogsAdapter.LogEntry.EntryType.Date;
                entries.add(entry);
                for (StatisticsReader.LogEntry logEntry : statistic.logFile) {
                    LogsAdapter.LogEntry logLineEntry = new LogsAdapter.LogEntry();
                    logLineEntry.event = logEntry;
                    logLineEntry.type = LogsAdapter.LogEntry.EntryType.Event;
                    entries.add(logLineEntry);
                }
            }

        LogsAdapter adapter = new LogsAdapter();
        adapter.activity = this;
        adapter.entries = entries;
        adapter.inflater = LayoutInflater.from(this);
        // True for left-to-right layouts. The adapter receives the layout direction rather than
        // reading it itself.
        adapter.alignStart = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
        // parseDateFormat and inputDateFormat use the default locale. The displayed date uses
        // LocaleHelper.getLocale().
        adapter.parseDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        adapter.inputDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The time pattern follows the device's 12/24-hour setting, for example 14:05:09 versus
        // 02:05:09 PM.
        adapter.timeFormat = new SimpleDateFormat(DateFormat.is24HourFormat(this) ? "HH:mm:ss" : "hh:mm:ss a", Locale.getDefault());
        adapter.dateFormat = new SimpleDateFormat("EEE, d MMM yyyy", LocaleHelper.getLocale());
        recyclerView.setAdapter(adapter);

        // The empty view shows whenever no rows were built, including when every loaded day had an
        // empty log.
        findViewById(R.id.empty).setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.feature_logs), null);
        // Nothing is read or displayed when authentication is required; the toolbar is already set
        // up.
        if (requireAuthentication(1)) return;

        populateLogs(StatisticsReader.loadStatistics(this, 25));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_statistics, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.send) {
            // The numeric values are day counts that LogsItemClickListener reads back through the
            // adapter.
            OptionsAdapter.OptionItem item1 = new OptionsAdapter.OptionItem(getString(R.string.global_days_30), 30, false);
            OptionsAdapter.OptionItem item2 = new OptionsAdapter.OptionItem(getString(R.string.global_days_90), 90, false);
            // "All" carries -1 so it can be told apart from a day count: it deletes every day.
            OptionsAdapter.OptionItem item3 = new OptionsAdapter.OptionItem(getString(R.string.global_all), -1, false);

            OptionsAdapter adapter = new OptionsAdapter(this, new OptionsAdapter.OptionItem[]{item1, item2, item3});
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.showTitle(R.string.logs_send_title);
            builder.showMessage(R.string.logs_send_desc);
            builder.setListAdapter(adapter, new LogsItemClickListener(this, adapter));
            builder.addDismissButton(android.R.string.cancel);
            builder.showDialog();
        } else if (item.getItemId() == R.id.filter) {
            // Defaults to 90 and is capped at 90. For example, a stored 365 shows 90 as selected,
            // while 7 or 60 leaves neither option marked.
            int statisticsLimit = preferences.preferences.getInt("statistics_limit", 90);
            statisticsLimit = Math.min(statisticsLimit, 90);

            OptionsAdapter.OptionItem item1 = new OptionsAdapter.OptionItem(getString(R.string.global_days_30), 30, statisticsLimit == 30);
            OptionsAdapter.OptionItem item2 = new OptionsAdapter.OptionItem(getString(R.string.global_days_90), 90, statisticsLimit == 90);

            OptionsAdapter adapter = new OptionsAdapter(this, new OptionsAdapter.OptionItem[]{item1, item2});
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.showTitle(R.string.dashboard_logs_limit_title);
            builder.showMessage(R.string.dashboard_logs_limit_desc);
            builder.setListAdapter(adapter, new StatisticsLimitClickListener(this, adapter));
            builder.addDismissButton(android.R.string.cancel);
            builder.showDialog();
        }
        // The send and filter branches fall through to the superclass result; only home returns
        // true directly.
        return super.onOptionsItemSelected(item);
    }

    static {
        defaultIndex = 0;
    }
}
