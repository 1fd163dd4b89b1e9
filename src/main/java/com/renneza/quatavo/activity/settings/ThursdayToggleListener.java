/*
 * Handles a click on the Thursday button by flipping that day in the screen's live schedule, then
 * saving and rescheduling.
 */
package com.renneza.quatavo.activity.settings;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.android.R;

public class ThursdayToggleListener implements View.OnClickListener {

    public final SettingsScan scan;

    public ThursdayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View view) {
        scan.liveTime.thursday = !scan.liveTime.thursday;
        // Recolouring happens after the flip, so accent marks the day as now on and tint as now
        // off.
        scan.thursdayButton.setTextColor(ContextCompat.getColor(scan, scan.liveTime.thursday ? R.color.colorAccent : R.color.colorTint));
        scan.saveAndReschedule();
    }
}
