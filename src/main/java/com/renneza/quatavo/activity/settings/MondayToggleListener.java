package com.renneza.quatavo.activity.settings;

import android.view.View;

import com.renneza.quatavo.android.R;

/**
 * Flips Monday in the scan schedule, recolours its button and saves immediately.
 */
public class MondayToggleListener implements View.OnClickListener {
    public final SettingsScan scan;

    public MondayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.scanSchedule.monday = !scan.scanSchedule.monday;
        scan.mondayButton.setTextColor(b0.a_2.b(scan, scan.scanSchedule.monday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSchedule();
    }
}
