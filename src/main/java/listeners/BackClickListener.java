package listeners;

import android.view.View;

import com.renneza.quatavo.activity.settings.SettingsScan;

/** The back row of the scanner settings closes the screen. */
public final class BackClickListener implements View.OnClickListener {
    public final SettingsScan settingsScan;

    public BackClickListener(SettingsScan settingsScan) {
        this.settingsScan = settingsScan;
    }

    @Override
    public void onClick(View v) {
        settingsScan.finish();
    }
}
