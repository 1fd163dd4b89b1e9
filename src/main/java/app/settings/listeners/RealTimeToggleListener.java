/*
 * Saves the real-time scanning switch state under "real_time", logs an enabled or disabled
 * statistics entry, and shows the real_time_warning view only while the switch is on; all three
 * happen only for premium users.
 */
package app.settings.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsProtection;

import app.util.StatisticsWriter;

public final class RealTimeToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsProtection settingsActivity;

    public RealTimeToggleListener(SettingsProtection settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // For non-premium users the warning view keeps its previous visibility along with the
        // stored preference.
        if (settingsActivity.isPremium) {
            settingsActivity.preferences.putBoolean("real_time", checked);
            StatisticsWriter.recordStatistics(settingsActivity, settingsActivity.getString(checked ? R.string.realTimeScanningEnabled : R.string.realTimeScanningDisabled));
            settingsActivity.findViewById(R.id.real_time_warning).setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }
}
