/*
 * Each click flips the Monday flag in the screen's shared live schedule, recolours the button, and
 * saves.
 */
package com.renneza.quatavo.activity.settings;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.android.R;

public class MondayToggleListener implements View.OnClickListener {
    public final SettingsScan scan;

    public MondayToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.liveTime.monday = !scan.liveTime.monday;
        // Colour is read after the flip: accent means enabled, tint disabled.
        scan.mondayButton.setTextColor(ContextCompat.getColor(scan, scan.liveTime.monday ? R.color.colorAccent : R.color.colorTint));
        scan.saveAndReschedule();
    }
}
