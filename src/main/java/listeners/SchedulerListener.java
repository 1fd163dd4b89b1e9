package listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.activity.settings.SettingsScan;

/**
 * Scheduler rows of the scanner settings: premium users toggle the scheduler switch, everyone
 * else is sent to the upgrade screen.
 */
public final class SchedulerListener implements View.OnClickListener {
    public final SettingsScan settingsScan;

    public SchedulerListener(SettingsScan settingsScan) {
        this.settingsScan = settingsScan;
    }

    @Override
    public void onClick(View v) {
        if (settingsScan.isPremium) {
            settingsScan.schedulerSwitch.performClick();
        } else {
            settingsScan.startActivityWithTransition(new Intent(settingsScan, SettingsInApp.class));
        }
    }
}
