/*
 * Persists the advanced heuristic switch state and records an enabled or disabled statistics
 * entry, but only while the settings screen reports a premium user.
 */
package app.settings.listeners;

import android.widget.CompoundButton;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsProtection;

import app.util.StatisticsWriter;

public final class AdvancedHeuristicToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsProtection settingsActivity;

    public AdvancedHeuristicToggleListener(SettingsProtection settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Non-premium toggles fall through silently: the preference keeps its old value even
        // though the switch itself already shows the new state.
        if (settingsActivity.isPremium) {
            settingsActivity.preferences.putBoolean("advanced_heuristik", checked);
            StatisticsWriter.recordStatistics(settingsActivity, settingsActivity.getString(checked ? R.string.advancedHeuristicEnabled : R.string.advancedHeuristicDisabled));
        }
    }
}
