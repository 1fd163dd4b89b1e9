package listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.activity.ActivityAuthentication;
import com.renneza.quatavo.activity.settings.SettingsProtection;

/**
 * App lock switch of the protection settings: the PIN is set up or removed on the PIN pad.
 */
public final class AppLockClickListener implements View.OnClickListener {
    public final SettingsProtection settingsProtection;

    public AppLockClickListener(SettingsProtection settingsProtection) {
        this.settingsProtection = settingsProtection;
    }

    @Override
    public void onClick(View v) {
        // The switch is flipped back before authentication starts; onResume shows the stored
        // state. auth_key is 0 when no "Build" preference is stored and 1 otherwise.
        settingsProtection.switchMaterial.setChecked(!settingsProtection.switchMaterial.isChecked());
        Intent intent2 = new Intent(settingsProtection, ActivityAuthentication.class);
        if (settingsProtection.preferences.preferences.getString("Build", null) == null) {
            intent2.putExtra("auth_key", 0);
        } else {
            intent2.putExtra("auth_key", 1);
        }
        settingsProtection.startActivity(intent2);
    }
}
