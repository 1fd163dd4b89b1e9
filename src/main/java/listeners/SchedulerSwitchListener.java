/*
 * Handles taps on the weekly scan switch once the settings screen reports ready, reading the
 * switch's checked state at click time. From API 31, turning it on without exact-alarm access
 * reverts the switch. It then shows a dialog whose grant button opens the system setting through
 * ExactAlarmSettingsListener. Otherwise the state is saved, the scheduler options are shown or
 * hidden, and the alarm is rescheduled or cancelled.
 */
package listeners;

import android.app.AlarmManager;
import android.os.Build;
import android.view.View;

import app.dialog.CustomDialogBuilder;

import com.renneza.quatavo.activity.settings.SettingsScan;
import com.renneza.quatavo.R;

/**
 * The weekly scan switch: stores "automatic_scan" and sets or cancels the scan alarm. From API 31
 * the switch needs exact-alarm access; without it a dialog leads to the system setting.
 */
public final class SchedulerSwitchListener implements View.OnClickListener {
    public final SettingsScan settingsScan;
    public final AlarmManager alarmManager;

    public SchedulerSwitchListener(SettingsScan settingsScan, AlarmManager alarmManager) {
        this.settingsScan = settingsScan;
        this.alarmManager = alarmManager;
    }

    @Override
    public void onClick(View view) {
        // Clicks before ready are ignored entirely, so nothing is stored or scheduled.
        if (settingsScan.ready) {
            if (settingsScan.schedulerSwitch.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                // Unchecking keeps the switch and the stored preference in step. The preference is
                // not written in this branch, so scanning stays off until access is granted and
                // the switch is tapped again.
                settingsScan.schedulerSwitch.setChecked(false);
                CustomDialogBuilder customDialogBuilder2 = new CustomDialogBuilder(settingsScan);
                customDialogBuilder2.showTitle(R.string.exact_alarm_title);
                customDialogBuilder2.showMessageText(settingsScan.getString(R.string.exact_alarm_message));
                customDialogBuilder2.addNegativeButton(R.string.permission_grant, new ExactAlarmSettingsListener(settingsScan));
                customDialogBuilder2.addDismissButton(android.R.string.no);
                customDialogBuilder2.showDialog();
                return;
            }
            settingsScan.preferences.putBoolean("automatic_scan", settingsScan.schedulerSwitch.isChecked());
            // 0 is View.VISIBLE and 8 is View.GONE, so the scheduler options take no space while
            // scanning is off.
            settingsScan.schedulerLayout.setVisibility(settingsScan.schedulerSwitch.isChecked() ? 0 : 8);
            if (settingsScan.schedulerSwitch.isChecked()) {
                settingsScan.saveAndReschedule();
            } else {
                SettingsScan.cancelScheduledScan(settingsScan);
            }
        }
    }
}
