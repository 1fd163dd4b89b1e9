/*
 * Handles a tap on the battery row by first checking, from API 23 on, whether the system already
 * exempts this package from battery optimisation. An exempt app is sent to the system exemption
 * list. Otherwise a custom dialog is built whose allow button hands the work to
 * PermissionClickListener with ignoring set to false, so the request for an exemption is sent from
 * there.
 */
package listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.dialog.CustomDialogBuilder;
import app.util.AndroidUtils;

import com.renneza.quatavo.activity.settings.SettingsGeneral;
import com.renneza.quatavo.R;

/**
 * Battery optimisation row of the general settings: when the app is already exempt it opens the
 * system list, otherwise a dialog explains and offers the request.
 */
public final class BatteryOptimizationClickListener implements View.OnClickListener {
    public final SettingsGeneral settingsGeneral;

    public BatteryOptimizationClickListener(SettingsGeneral settingsGeneral) {
        this.settingsGeneral = settingsGeneral;
    }

    @Override
    public void onClick(View view) {
        Context context = settingsGeneral;
        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 23 this action does nothing.
        if (sdkInt >= 23) {
            // The exemption is checked again on each tap, so the branch follows the current system
            // state rather than one read when the screen opened.
            if (AndroidUtils.isIgnoringBatteryOptimizations(context, context.getPackageName())) {
                try {
                    // A device without this settings screen throws ActivityNotFoundException,
                    // which is swallowed, so the tap then does nothing.
                    context.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                } catch (ActivityNotFoundException ignored) {
                }
            } else {
                CustomDialogBuilder dialog = new CustomDialogBuilder(context);
                dialog.showTitleText(context.getString(R.string.battery_title));
                dialog.showMessageText(context.getString(R.string.battery_message));
                dialog.addNegativeButtonText(context.getString(R.string.battery_allow), new PermissionClickListener(settingsGeneral, false));
                dialog.addDismissButton(android.R.string.cancel);
                dialog.showDialog();
            }
        }
    }
}
