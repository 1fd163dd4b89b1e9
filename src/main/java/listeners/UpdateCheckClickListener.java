package listeners;

import android.view.View;

import app.util.AndroidUtils;
import app.util.StatisticsWriter;

import com.renneza.quatavo.activity.settings.SettingsGeneral;
import com.renneza.quatavo.R;

/**
 * "Check for update" in the general settings: starts a manual update check.
 */
public final class UpdateCheckClickListener implements View.OnClickListener {
    public final SettingsGeneral settingsGeneral;

    public UpdateCheckClickListener(SettingsGeneral settingsGeneral) {
        this.settingsGeneral = settingsGeneral;
    }

    @Override
    public void onClick(View v) {
        // The button is disabled before connecting so repeated taps cannot start another
        // attempt; the update callback enables it again when the check ends.
        settingsGeneral.findViewById(R.id.update_btn).setEnabled(false);
        StatisticsWriter.recordStatistics(settingsGeneral.getApplicationContext(), settingsGeneral.getString(R.string.statistic_update_check));
        AndroidUtils.ToastHelper.showToast(settingsGeneral.getApplicationContext(), settingsGeneral.getString(R.string.update_checking) + "...");
        // 0 is View.VISIBLE.
        settingsGeneral.findViewById(R.id.loading).setVisibility(0);
        settingsGeneral.connectionManager.checkForUpdates(true, false);
    }
}
