/*
 * Each click toggles Saturday in the settings screen's shared live schedule, updates the button
 * colour, then saves.
 */
package com.renneza.quatavo.activity.settings;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.android.R;

public class SaturdayToggleListener implements View.OnClickListener {
    public final SettingsScan scan;

    public SaturdayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.liveTime.saturday = !scan.liveTime.saturday;
        // Chosen after toggling, so accent shows Saturday now enabled and tint shows it disabled.
        scan.saturdayButton.setTextColor(ContextCompat.getColor(scan, scan.liveTime.saturday ? R.color.colorAccent : R.color.colorTint));
        scan.saveAndReschedule();
    }
}
