package com.renneza.quatavo.activity.settings;

import android.view.View;

import com.renneza.quatavo.android.R;

/**
 * Flips Sunday in the scan schedule, recolours its button and saves immediately.
 */
public class SundayToggleListener implements View.OnClickListener {
    public final SettingsScan scan;

    public SundayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.scanSchedule.sunday = !scan.scanSchedule.sunday;
        scan.sundayButton.setTextColor(b0.a_2.b(scan, scan.scanSchedule.sunday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSchedule();
    }
}
