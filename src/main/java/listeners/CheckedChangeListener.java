/*
 * Saves each change of the installer check switch through the scanner screen's shared preferences
 * object. Nothing else reacts here, so any code that reads the key gets the new value on its next
 * read.
 */
package listeners;

import android.widget.CompoundButton;

import com.renneza.quatavo.activity.settings.SettingsScan;

/** Installer check switch: stores "untrusted_installer". */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsScan settingsScan;

    public CheckedChangeListener(SettingsScan settingsScan) {
        this.settingsScan = settingsScan;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        settingsScan.preferences.putBoolean("untrusted_installer", checked);
    }
}
