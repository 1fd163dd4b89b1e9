/*
 * Observes a list of WorkInfo entries for background work and mirrors its progress on the
 * protection settings screen. A running entry disables submitLink and shows the progress bar. A
 * finished entry, if a run was seen before, re-enables them, shows a toast for success, update or
 * failure, and refreshes the version and last-scan labels. wasScanning carries state between
 * calls, so finish handling happens once per observed run.
 */
package app.settings.listeners;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsProtection;

import app.util.AndroidUtils;

import java.util.Date;
import java.util.List;

public final class ScanStatusObserver implements Observer {
    public final SettingsProtection settingsActivity;
    public boolean wasScanning;

    public ScanStatusObserver(SettingsProtection settingsActivity) {
        this.settingsActivity = settingsActivity;
        wasScanning = false;
    }

    @Override
    public void onChanged(Object obj) {
        List<WorkInfo> workInfoList = (List<WorkInfo>) obj;
        // Only the first entry that is finished or past ENQUEUED is acted on, because the break
        // statements stop the loop; null and still-queued entries are skipped.
        for (WorkInfo workInfo : workInfoList) {
            if (workInfo == null) continue;
            boolean isFinished = workInfo.getState().isFinished();
            if (isFinished) {
                // wasScanning prevents a finish from being reported twice, and prevents a report
                // when the observer first sees work that had already finished.
                if (wasScanning) {
                    wasScanning = false;
                    Object tag = workInfo.getOutputData().getKeyValueMap().get("db_version_changed");
                    // A missing or non-Boolean "db_version_changed" output value counts as false.
                    boolean changed = tag instanceof Boolean ? (boolean) tag : false;
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        String dbVersion = Settings.getSignatureEngineVersion(settingsActivity, true);
                        String signVersion = Settings.getSignatureVersion(settingsActivity, true);
                        if (changed) {
                            settingsActivity.version.setText(String.format(settingsActivity.getString(R.string.updated), dbVersion));
                            settingsActivity.status.setText(String.format(settingsActivity.getString(R.string.signature), signVersion));
                            AndroidUtils.ToastHelper.showToast(settingsActivity, String.format(settingsActivity.getString(R.string.scanUpdate), dbVersion + "/" + signVersion));
                        } else
                            AndroidUtils.ToastHelper.showToast(settingsActivity, settingsActivity.getString(R.string.scanFinished));
                    } else
                        AndroidUtils.ToastHelper.showToast(settingsActivity, settingsActivity.getString(R.string.scanFailed));
                    // Example: with no key_last_entry_scan stored, lastScan is 0, the label is
                    // hidden, and its text is still formatted from new Date(0).
                    long lastScan = settingsActivity.preferences.preferences.getLong("key_last_entry_scan", 0);
                    settingsActivity.lastScan.setVisibility(lastScan == 0 ? View.GONE : View.VISIBLE);
                    settingsActivity.lastScan.setText(String.format(settingsActivity.getString(R.string.lastScan), settingsActivity.dateFormat.format(new Date(lastScan))));
                    settingsActivity.submitLink.setEnabled(true);
                    settingsActivity.pb.setVisibility(View.INVISIBLE);
                }
                break;
            } else if (workInfo.getState() != WorkInfo.State.ENQUEUED) {
                wasScanning = true;
                settingsActivity.submitLink.setEnabled(false);
                settingsActivity.pb.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
