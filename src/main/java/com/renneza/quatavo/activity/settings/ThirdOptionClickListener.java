package com.renneza.quatavo.activity.settings;

import android.view.View;

import com.renneza.quatavo.android.R;

/**
 * Listener for the Thursday schedule button: flips the flag, recolours the button and saves.
 */
public class ThirdOptionClickListener implements View.OnClickListener {

    public final SettingsScan scan;

    public ThirdOptionClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View view) {
        // Each click inverts the stored flag, so two clicks restore it.
        scan.scanSchedule.thursday = !scan.scanSchedule.thursday;
        // Accent colour while Thursday is selected, tint colour otherwise.
        scan.thursdayButton.setTextColor(b0.a_2.b(scan, scan.scanSchedule.thursday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSchedule();
    }
}
