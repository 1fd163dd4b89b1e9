/*
 * Keeps the start-at-boot preference and the enabled state of the given receiver component in step
 * each time the switch changes.
 */
package listeners;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import com.renneza.quatavo.activity.settings.SettingsGeneral;

/**
 * Start at boot: stores "device_boot" and enables or disables the boot receiver to match.
 */
public final class BootSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsGeneral settingsGeneral;
    public final ComponentName receiver;

    public BootSwitchListener(SettingsGeneral settingsGeneral, ComponentName receiver) {
        this.settingsGeneral = settingsGeneral;
        this.receiver = receiver;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        settingsGeneral.preferences.putBoolean("device_boot", checked);
        // The preference is written before the component state. DONT_KILL_APP stops the package
        // manager from killing the running app when the component changes, so the settings screen
        // stays open. Both steps run for every change, including one made by setChecked in code.
        settingsGeneral.getPackageManager().setComponentEnabledSetting(receiver,
                checked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
