/*
 * Rate-limits manual signature checks by keeping up to 10 tap timestamps in preferences, newest
 * first. A tap disables the button and refuses with a toast when three of the five newest entries
 * fall within ten minutes. Otherwise it puts the current time first and saves the list. It then
 * records a statistic and schedules the signature worker, replacing any pending run.
 */
package listeners;

import android.text.TextUtils;
import android.view.View;

import androidx.work.ExistingWorkPolicy;

import app.util.AndroidUtils;
import app.util.StatisticsWriter;

import com.renneza.quatavo.activity.settings.SettingsProtection;
import com.renneza.quatavo.service.worker.DownloadSignWorker;
import com.renneza.quatavo.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * "Check now" in the protection settings: starts the signature update, at most 3 times in 10
 * minutes.
 */
public final class SignatureCheckClickListener implements View.OnClickListener {
    public final SettingsProtection protection;

    public SignatureCheckClickListener(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onClick(View view) {
        if (view.isEnabled()) {
            // Disabling first makes further taps no-ops through the isEnabled check. The button is
            // re-enabled here only on refusal, so after a started check it stays disabled.
            view.setEnabled(false);
            ArrayList<Long> scanTimes = new ArrayList<>();
            for (String time : protection.preferences.getStringList("key_last_entry_scan_list"))
                scanTimes.add(Long.parseLong(time));
            // Refuse when 3 of the last 5 manual scans happened within the last 10 minutes
            int recentScans = 0;
            // Example: entries 2, 20, 5 and 8 minutes old bring the counter to 1, 1, 2 and 3, so
            // the refusal fires at the fourth entry. Entries past the fifth are never examined.
            for (int index = 0; index < Math.min(scanTimes.size(), 5); index++) {
                if (System.currentTimeMillis() - scanTimes.get(index).longValue() <= TimeUnit.MINUTES.toMillis(10L)) {
                    recentScans++;
                }
                if (recentScans >= 3) {
                    view.setEnabled(true);
                    AndroidUtils.ToastHelper.showToast(protection, protection.getString(R.string.signature_too_many_checks));
                    return;
                }
            }
            scanTimes.add(0, Long.valueOf(System.currentTimeMillis()));
            // The new time sits at index 0, so removing the last element drops the oldest entry
            // and caps the list at 10.
            if (scanTimes.size() > 10) {
                scanTimes.remove(scanTimes.size() - 1);
            }
            protection.preferences.preferences.edit()
                    .putString("key_last_entry_scan_list", TextUtils.join("\u201a\u2017\u201a", scanTimes))
                    .apply();
            StatisticsWriter.recordStatistics(protection, protection.getString(R.string.statistic_signature_check));
            AndroidUtils.ToastHelper.showToast(protection, protection.getString(R.string.signature_checking) + "...");
            DownloadSignWorker.scheduleSignatureCheck(true, false, ExistingWorkPolicy.REPLACE);
        }
    }
}
