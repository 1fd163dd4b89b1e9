package com.renneza.quatavo.activity.settings;

import android.view.View;

import com.renneza.quatavo.android.R;

/**
 * Flips Saturday in the scan schedule, recolours its button and saves immediately.
 */
public class SaturdayToggleListener implements View.OnClickListener {
    public final SettingsScan scan;

    public SaturdayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.scanSchedule.saturday = !scan.scanSchedule.saturday;
        scan.saturdayButton.setTextColor(b0.a_2.b(scan, scan.scanSchedule.saturday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSchedule();
    }
}
