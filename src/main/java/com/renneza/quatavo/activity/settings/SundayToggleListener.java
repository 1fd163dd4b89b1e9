/*
 * Each click toggles Sunday in the settings screen's shared live schedule, recolours its button
 * and triggers a save and reschedule.
 */
package com.renneza.quatavo.activity.settings;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.android.R;

public class SundayToggleListener implements View.OnClickListener {
    public final SettingsScan scan;

    public SundayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.liveTime.sunday = !scan.liveTime.sunday;
        // Accent after the flip means Sunday enabled; tint means disabled.
        scan.sundayButton.setTextColor(ContextCompat.getColor(scan, scan.liveTime.sunday ? R.color.colorAccent : R.color.colorTint));
        scan.saveAndReschedule();
    }
}
