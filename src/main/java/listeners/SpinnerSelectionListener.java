/*
 * Stores the pool size picked in the scan settings spinner. It reads the chosen label from the
 * adapter and saves the number only for paid users.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import billing.BillingActivity;

import com.renneza.quatavo.activity.settings.SettingsScan;
import com.renneza.quatavo.utility.adapter.SettingsSpinnerAdapter;

/** Pool-size spinner: a paid user's choice is stored as "max_pool_size". */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final SettingsScan settingsScan;
    public final SettingsSpinnerAdapter adapter;

    public SpinnerSelectionListener(SettingsScan settingsScan, SettingsSpinnerAdapter adapter) {
        this.settingsScan = settingsScan;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Unpaid selections leave "max_pool_size" unchanged. The adapter item at the position must
        // be a decimal string, so "4" is stored as 4; any other text makes parseInt throw.
        if (BillingActivity.isPaid(settingsScan))
            settingsScan.preferences.putInt(Integer.parseInt(adapter.getItem(position)), "max_pool_size");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
