/*
 * Handles a click on the Wednesday button by flipping that day in the screen's live schedule, then
 * saving and rescheduling.
 */
package com.renneza.quatavo.activity.settings;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.android.R;

public class WednesdayToggleListener implements View.OnClickListener {

    public final SettingsScan scan;

    public WednesdayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View view) {
        scan.liveTime.wednesday = !scan.liveTime.wednesday;
        // Read after the flip, so accent means Wednesday is now on and tint means it is now off.
        scan.wednesdayButton.setTextColor(ContextCompat.getColor(scan, scan.liveTime.wednesday ? R.color.colorAccent : R.color.colorTint));
        scan.saveAndReschedule();
    }
}
