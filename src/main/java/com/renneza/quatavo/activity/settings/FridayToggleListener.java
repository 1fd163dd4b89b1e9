/*
 * Handles a click on the Friday button by flipping that day in the screen's live schedule, then
 * saving and rescheduling.
 */
package com.renneza.quatavo.activity.settings;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.android.R;

public class FridayToggleListener implements View.OnClickListener {

    public final SettingsScan scan;

    public FridayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View view) {
        scan.liveTime.friday = !scan.liveTime.friday;
        // The colour is chosen after the flip, so it shows the new state: accent when on, tint
        // when off.
        scan.fridayButton.setTextColor(ContextCompat.getColor(scan, scan.liveTime.friday ? R.color.colorAccent : R.color.colorTint));
        scan.saveAndReschedule();
    }
}
