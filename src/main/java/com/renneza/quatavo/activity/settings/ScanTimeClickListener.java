/*
 * Opens a time picker, only for premium users, preset to the live schedule's time and 24-hour
 * setting; picking a time updates the label, the schedule and storage.
 */
package com.renneza.quatavo.activity.settings;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.renneza.quatavo.android.R;

public class ScanTimeClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public ScanTimeClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        // Non-premium clicks do nothing.
        if (scan.isPremium) {
            TimePickerDialog tpd = new TimePickerDialog(scan, R.style.AppTheme_Settings_TimePickerDialog, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int i, int i1) {
                    scan.updateTimeText(i, i1);
                    scan.liveTime.hour = i;
                    scan.liveTime.minute = i1;
                    // Saved only after hour and minute are both set, so the reschedule sees the
                    // new time.
                    scan.saveAndReschedule();
                }
            }, scan.liveTime.hour, scan.liveTime.minute, scan.is24Hour);
            tpd.show();
        }
    }
}
