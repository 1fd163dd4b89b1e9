/*
 * Handles a click on the Tuesday button by flipping that day in the screen's live schedule, then
 * saving and rescheduling.
 */
package com.renneza.quatavo.activity.settings;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.android.R;

public class TuesdayToggleListener implements View.OnClickListener {

    public final SettingsScan scan;

    public TuesdayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View view) {
        scan.liveTime.tuesday = !scan.liveTime.tuesday;
        // The colour follows the flipped value: accent when Tuesday is now on, tint when it is now
        // off.
        scan.tuesdayButton.setTextColor(ContextCompat.getColor(scan, scan.liveTime.tuesday ? R.color.colorAccent : R.color.colorTint));
        scan.saveAndReschedule();
    }
}
