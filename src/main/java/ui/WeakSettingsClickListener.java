/*
 * Handles taps on the weak-settings screen by action. Cases 0, 2 and the default open a bottom
 * sheet explaining developer options, the passcode or root; 1 opens the system screen for setting
 * a new password; 3 toggles whether the encryption finding is ignored. The sheets for 0 and 2 show
 * an action button that hands off to another listener, so one tap opens the sheet and a second tap
 * on its button acts. The root sheet leaves the action area as the layout defines it.
 */
package ui;

import app.util.AndroidUtils;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renneza.quatavo.activity.security.ActivityWeakSettings;
import com.renneza.quatavo.utility.view.MainButton;
import com.renneza.quatavo.R;

public final class WeakSettingsClickListener implements View.OnClickListener {
    public final int action;
    public final ActivityWeakSettings settings;

    public WeakSettingsClickListener(ActivityWeakSettings settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        final ActivityWeakSettings settings = this.settings;
        com.google.android.material.bottomsheet.BottomSheetDialog dialog;
        switch (action) {
            case 0: {
                // Each sheet inflates the same sheet_weak_setting layout, hides the subtitle and
                // joins two strings with a blank line to form the body.
                dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(settings, R.style.BottomSheetDialogTheme);
                dialog.setContentView(R.layout.sheet_weak_setting);
                ((TextView) dialog.findViewById(R.id.weak_sheet_title)).setText(
                        settings.getString(R.string.weak_sheet_dev_title));
                ((TextView) dialog.findViewById(R.id.weak_sheet_subtitle)).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.weak_sheet_body)).setText(settings.getString(R.string.weak_sheet_dev_desc1)
                        + "\n\n" + settings.getString(R.string.weak_sheet_dev_desc2));
                // The action area is made visible here, and the button is set to blue, with 15 dp
                // for its first and third padding values and 10 dp for the second and fourth.
                dialog.findViewById(R.id.weak_sheet_action_area).setVisibility(View.VISIBLE);
                // findViewById is cast straight to MainButton, so the layout must define
                // weak_sheet_button as one.
                MainButton button = (MainButton) dialog.findViewById(R.id.weak_sheet_button);
                button.setMode(MainButton.Mode.Blue, true);
                button.setText(settings.getString(R.string.weak_sheet_open_settings));
                button.setTextPadding(
                        AndroidUtils.dpToPx(settings, 15.0),
                        AndroidUtils.dpToPx(settings, 10.0),
                        AndroidUtils.dpToPx(settings, 15.0),
                        AndroidUtils.dpToPx(settings, 10.0));
                // The button hands over to WeakSettingsToggleListener with action 0.
                button.setOnClickListener(new WeakSettingsToggleListener(settings, 0));
                dialog.show();
                return;
            }
            case 1: {
                // On a device with no activity for SET_NEW_PASSWORD, startActivity throws; the
                // exception is swallowed, so the tap does nothing.
                try {
                    settings.startActivity(
                        new Intent("android.app.action.SET_NEW_PASSWORD"));
                } catch (Exception ignore) {
                }
                return;
            }
            case 2: {
                dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(settings, R.style.BottomSheetDialogTheme);
                dialog.setContentView(R.layout.sheet_weak_setting);
                ((TextView) dialog.findViewById(R.id.weak_sheet_title)).setText(
                        settings.getString(R.string.weak_sheet_passcode_title));
                ((TextView) dialog.findViewById(R.id.weak_sheet_subtitle)).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.weak_sheet_body)).setText(settings.getString(R.string.weak_sheet_passcode_desc1)
                        + "\n\n" + settings.getString(R.string.weak_sheet_passcode_desc2));
                dialog.findViewById(R.id.weak_sheet_action_area).setVisibility(View.VISIBLE);
                MainButton button = (MainButton) dialog.findViewById(R.id.weak_sheet_button);
                button.setMode(MainButton.Mode.Blue, true);
                button.setText(settings.getString(R.string.weak_sheet_open_settings));
                button.setTextPadding(
                        AndroidUtils.dpToPx(settings, 15.0),
                        AndroidUtils.dpToPx(settings, 10.0),
                        AndroidUtils.dpToPx(settings, 15.0),
                        AndroidUtils.dpToPx(settings, 10.0));
                // The passcode button reuses this class with action 1, so tapping it opens the
                // new-password screen.
                button.setOnClickListener(new WeakSettingsClickListener(
                        settings, 1));
                dialog.show();
                return;
            }
            case 3: {
                // The encryption case only toggles the ignored state; it does not open a sheet.
                settings.toggleIgnored(ActivityWeakSettings.WeakSetting.Encryption);
                return;
            }
            default: {
                // The root sheet sets only the title, subtitle and body, so unlike the other
                // sheets it configures no button.
                dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(settings, R.style.BottomSheetDialogTheme);
                dialog.setContentView(R.layout.sheet_weak_setting);
                ((TextView) dialog.findViewById(R.id.weak_sheet_title)).setText(
                        settings.getString(R.string.weak_sheet_root_title));
                ((TextView) dialog.findViewById(R.id.weak_sheet_subtitle)).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.weak_sheet_body)).setText(settings.getString(R.string.weak_sheet_root_desc1)
                        + "\n\n" + settings.getString(R.string.weak_sheet_root_desc2));
                dialog.show();
            }
        }
    }
}
