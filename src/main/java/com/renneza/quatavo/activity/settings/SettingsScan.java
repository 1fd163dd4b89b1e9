/*
 * Builds the scanner settings screen and arms or cancels the alarm that starts a scheduled smart
 * scan. onCreate loads stored preferences into the installer switch, worker-pool spinner, day
 * buttons and time label, shows or hides premium-only controls by isPremium, and sets ready last.
 * The day and time schedule lives in liveTime, parsed from the "live_time" JSON preference;
 * saveAndReschedule stores it and calls scheduleScan. The static scheduleScan and
 * cancelScheduledScan build the same service PendingIntent (request code 11, same extras) so that
 * a later cancel matches the alarm set earlier, and setup and updateLastScan both just re-run
 * scheduleScan.
 */
package com.renneza.quatavo.activity.settings;


import billing.BillingActivity;

import listeners.BackClickListener;
import listeners.CheckedChangeListener;
import listeners.SchedulerListener;
import listeners.SchedulerSwitchListener;
import listeners.SwitchToggleListener;
import listeners.SpinnerLongClickListener;
import listeners.SpinnerSelectionListener;

import schedule.LiveTime;

import app.util.AndroidUtils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.renneza.quatavo.R;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
import com.renneza.quatavo.utility.adapter.SettingsSpinnerAdapter;
import com.renneza.quatavo.utility.view.MaxHeightSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class SettingsScan extends BillingActivity implements View.OnTouchListener {
    /**
     * Read from the system clock setting in onCreate; updateTimeText uses it to choose between
     * 24-hour text and 12-hour text with an AM/PM suffix.
     */
    public boolean is24Hour = false;
    public LinearLayout schedulerLayout;
    public Switch schedulerSwitch;
    public Button mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton;
    public TextView timeText;

    /**
     * Loaded in onCreate from the stored "live_time" JSON, or a default LiveTime when parsing
     * gives null; saveAndReschedule writes it back.
     */
    public LiveTime liveTime;
    // Set at the end of onCreate; the scheduler switch ignores taps until then.
    public boolean ready;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_scan);

        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.scanner), null);

        this.is24Hour = DateFormat.is24HourFormat(this);

        findViewById(R.id.backLayout).setOnClickListener(new BackClickListener(this));

        Switch installerCheck = findViewById(R.id.installer_switch);
        // Starts from the stored "untrusted_installer" flag, which is false when nothing has been
        // stored.
        installerCheck.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("untrusted_installer", false));
        // onTouch consumes drag moves, so the switch changes on a tap and not by sliding; the
        // whole row's click goes to a SwitchToggleListener holding this switch.
        installerCheck.setOnTouchListener(this);
        installerCheck.setOnCheckedChangeListener(new CheckedChangeListener(this));
        findViewById(R.id.installer).setOnClickListener(new SwitchToggleListener(installerCheck));
        findViewById(R.id.scheduler).setOnClickListener(new SchedulerListener(this));
        // Premium users get the pool spinner, and the "schedulerNoFree" view is hidden; other
        // users see that view and a hidden, disabled spinner.
        findViewById(R.id.schedulerNoFree).setVisibility(isPremium ? View.GONE : View.VISIBLE);
        MaxHeightSpinner poolSpinner = findViewById(R.id.poolSize);
        poolSpinner.setVisibility(isPremium ? View.VISIBLE : View.GONE);

        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Entries run from "1" up to at most "4": one CPU gives 2*1+1 = 3 entries, while two or
        // more CPUs give 5 or more, capped to 4.
        int maxPoolSize = Math.min(2 * cpuCount + 1, 4);
        ArrayList<String> poolSize = new ArrayList<>();
        for (int i = 0; i < maxPoolSize; i++) poolSize.add(String.valueOf(i + 1));
        SettingsSpinnerAdapter adapter = new SettingsSpinnerAdapter(this, poolSize);
        poolSpinner.setAdapter(adapter);
        poolSpinner.setEnabled(isPremium);

        // Paid users get their stored "max_pool_size" (default 2) and all others get 2; the number
        // is turned into text because the spinner entries are strings.
        String poolSelected = String.valueOf(isPaid(this) ? PreferenceManager.getDefaultSharedPreferences(this).getInt("max_pool_size", 2) : 2);
        int poolSetting;
        if (poolSelected == null) {
            poolSetting = 0;
        } else {
            // the adapter's first entry is dropped once before a value is preselected
            if (!adapter.hintRemoved) {
                adapter.hintRemoved = true;
                adapter.items.remove(0);
                adapter.notifyDataSetChanged();
            }
            // The position is looked up as text among the adapter's current items, after the first
            // entry has been dropped.
            poolSetting = adapter.items.indexOf(poolSelected);
        }
        poolSpinner.setSelection(poolSetting);
        poolSpinner.setOnLongClickListener(new SpinnerLongClickListener());
        poolSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, adapter));

        if (!isPremium) {
            View setupFree = findViewById(R.id.setup_free);
            setupFree.setOnClickListener(new SchedulerListener(this));
        }
        findViewById(R.id.schedulerNoFree).setOnClickListener(new SchedulerListener(this));

        mondayButton = findViewById(R.id.monday);
        tuesdayButton = findViewById(R.id.tuesday);
        wednesdayButton = findViewById(R.id.wednesday);
        thursdayButton = findViewById(R.id.thursday);
        fridayButton = findViewById(R.id.friday);
        saturdayButton = findViewById(R.id.saturday);
        sundayButton = findViewById(R.id.sunday);
        timeText = findViewById(R.id.timeText);
        schedulerLayout = findViewById(R.id.schedulerLayout);
        schedulerSwitch = findViewById(R.id.scheduler_switch);

        try {
            // When parsing yields null, requireNonNull throws NullPointerException and the catch
            // falls back to a default schedule.
            this.liveTime = Objects.requireNonNull(new Gson().fromJson(preferences.preferences.getString("live_time", ""), LiveTime.class));
        } catch (NullPointerException exception) {
            this.liveTime = new LiveTime();
        }

        // Accent colour marks a day included in the schedule, tint colour a day left out.
        mondayButton.setTextColor(ContextCompat.getColor(this, liveTime.monday ? R.color.colorAccent : R.color.colorTint));
        tuesdayButton.setTextColor(ContextCompat.getColor(this, liveTime.tuesday ? R.color.colorAccent : R.color.colorTint));
        wednesdayButton.setTextColor(ContextCompat.getColor(this, liveTime.wednesday ? R.color.colorAccent : R.color.colorTint));
        thursdayButton.setTextColor(ContextCompat.getColor(this, liveTime.thursday ? R.color.colorAccent : R.color.colorTint));
        fridayButton.setTextColor(ContextCompat.getColor(this, liveTime.friday ? R.color.colorAccent : R.color.colorTint));
        saturdayButton.setTextColor(ContextCompat.getColor(this, liveTime.saturday ? R.color.colorAccent : R.color.colorTint));
        sundayButton.setTextColor(ContextCompat.getColor(this, liveTime.sunday ? R.color.colorAccent : R.color.colorTint));

        mondayButton.setOnClickListener(new MondayToggleListener(this));
        tuesdayButton.setOnClickListener(new TuesdayToggleListener(this));
        wednesdayButton.setOnClickListener(new WednesdayToggleListener(this));
        thursdayButton.setOnClickListener(new ThursdayToggleListener(this));
        fridayButton.setOnClickListener(new FridayToggleListener(this));
        saturdayButton.setOnClickListener(new SaturdayToggleListener(this));
        sundayButton.setOnClickListener(new SundayToggleListener(this));

        // The day and time controls show only for premium users who have automatic scanning turned
        // on.
        schedulerLayout.setVisibility(isPremium && Settings.isAutomaticScanEnabled(this) ? View.VISIBLE : View.GONE);

        findViewById(R.id.whitelist).setVisibility(isPremium ? View.GONE : View.VISIBLE);
        findViewById(R.id.whitelistNoFree).setOnClickListener(new SchedulerListener(this));

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The switch mirrors the automatic scan setting, and its click listener gets the
        // AlarmManager so it can arm or cancel the alarm.
        schedulerSwitch.setChecked(Settings.isAutomaticScanEnabled(this));
        schedulerSwitch.setVisibility(!isPremium ? View.GONE : View.VISIBLE);
        schedulerSwitch.setOnClickListener(new SchedulerSwitchListener(this, alarmManager));
        // Shows the stored scan time before ready is set.
        updateTimeText(liveTime.hour, liveTime.minute);
        timeText.setOnClickListener(new ScanTimeClickListener(this));
        ready = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true for ACTION_MOVE consumes drag events; downs, ups and other actions return
        // false and reach the view's normal handling.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @SuppressLint("SetTextI18n")
    public final void updateTimeText(int hourOfDay, int minute) {
        // The hour becomes 12 for 0 and 12, else hour % 12, and the suffix is PM from hour 12 on:
        // 0:05 shows "12:05 AM", 13:07 shows "01:07 PM", 12:00 shows "12:00 PM".
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", this.is24Hour ? hourOfDay : (hourOfDay % 12 == 0 ? 12 : hourOfDay % 12),
                minute) + (this.is24Hour ? "" : (hourOfDay >= 12) ? " PM" : " AM"));
    }

    /**
     * Does nothing while automatic scanning is off; otherwise it reads the schedule from default
     * shared preferences and sets a wake-up alarm for the next run. Any exception in the body is
     * swallowed, so callers get no sign of failure.
     */
    static public void scheduleScan(ContextWrapper contextWrapper) {
        if (!Settings.isAutomaticScanEnabled(contextWrapper)) return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextWrapper);
        try {
            LiveTime liveTime;
            try {
                liveTime = Objects.requireNonNull(new Gson().fromJson(sharedPreferences.getString("live_time", ""), LiveTime.class));
            } catch (NullPointerException exception) {
                liveTime = new LiveTime();
            }

            // dayOffset gives how many days ahead the next scan falls; a negative result means the
            // schedule has no day to run on.
            int days = liveTime.dayOffset();
            // With no day left in the schedule, an alarm set earlier must not fire either.
            if (days < 0) {
                cancelScheduledScan(contextWrapper);
                return;
            }

            // Moves the date forward by the offset, then sets the stored hour and minute with
            // seconds zeroed: an offset of 2 at 07:30 gives two days from now at 07:30:00.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_WEEK, days);
            calendar.set(Calendar.HOUR_OF_DAY, liveTime.hour);
            calendar.set(Calendar.MINUTE, liveTime.minute);
            calendar.set(Calendar.SECOND, 0);

            Intent appIntent = new Intent(contextWrapper.getApplicationContext(), ScanService.class);
            appIntent.putExtra("scan-type", ScanService.ScanType.smart);
            appIntent.putExtra("scan-scheduler", true);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and the
            // request code and intent must stay equal to those in cancelScheduledScan for the
            // cancel to find this alarm.
            PendingIntent pendingIntent = PendingIntent.getService(contextWrapper, 11, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) contextWrapper.getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // An exact alarm can throw SecurityException when the app may not set exact
                    // alarms; the catch then falls back to an inexact alarm for the same time.
                    AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } catch (SecurityException exception) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception exception) {
            // a failed scheduling attempt is ignored
        }
    }

    /**
     * Rebuilds the PendingIntent with the same request code and extras that scheduleScan uses,
     * removes its alarm, and cancels the PendingIntent itself.
     */
    static public void cancelScheduledScan(Context context) {
        Intent appIntent = new Intent(context.getApplicationContext(), ScanService.class);
        appIntent.putExtra("scan-type", ScanService.ScanType.smart);
        appIntent.putExtra("scan-scheduler", true);
        PendingIntent pendingIntent = PendingIntent.getService(context, 11, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        try {
            // Repeats the cancel for the same intent under request code 0; any failure there is
            // printed and ignored.
            pendingIntent = PendingIntent.getService(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Arms the scheduled scan when the background service starts. */
    public static void setup(ContextWrapper contextWrapper) {
        scheduleScan(contextWrapper);
    }

    /** The alarm fires once, so the scan it started arms the next one when it ends. */
    public static void updateLastScan(ContextWrapper contextWrapper) {
        scheduleScan(contextWrapper);
    }

    /**
     * scheduleScan reads the stored "live_time" value and not this field, so the save comes before
     * the reschedule.
     */
    public final void saveAndReschedule() {
        preferences.putObject(this.liveTime, "live_time");
        scheduleScan(this);
    }
}
