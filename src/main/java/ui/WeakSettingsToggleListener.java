/*
 * Handles the buttons of ActivityWeakSettings, choosing the behaviour from the action number given
 * at construction.
 */
package ui;

import app.util.AndroidUtils;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityWeakSettings;
import com.renneza.quatavo.utility.view.MainButton;

/**
 * Action 0 opens the developer settings, 1 toggles ignoring Passcode, 2 shows the unknown-sources
 * sheet and 3 toggles ignoring Rooted.
 */
public final class WeakSettingsToggleListener implements View.OnClickListener {
    public final int action;
    public final ActivityWeakSettings settings;

    public WeakSettingsToggleListener(ActivityWeakSettings settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Any action other than 0, 1 or 2 falls to the default branch and toggles Rooted, not just
        // 3.
        switch (action) {
            case 0:
                try {
                    // If no activity handles the developer settings intent, the exception is
                    // swallowed and the click does nothing.
                    settings.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch (Exception ignore) {
                }
                return;
            case 1:
                settings.toggleIgnored(ActivityWeakSettings.WeakSetting.Passcode);
                return;
            case 2: {
                // A new sheet is built on each click, so repeated taps open separate sheets.
                BottomSheetDialog dialog = new BottomSheetDialog(settings, R.style.BottomSheetDialogTheme);
                dialog.setContentView(R.layout.sheet_weak_setting);
                ((TextView) dialog.findViewById(R.id.weak_sheet_title)).setText(settings.getString(R.string.weak_sheet_unknown_sources_title));
                // The unknown-sources sheet has no subtitle, so that view is hidden.
                dialog.findViewById(R.id.weak_sheet_subtitle).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.weak_sheet_body)).setText(settings.getString(R.string.weak_sheet_unknown_sources_desc1)
                        + "\n\n" + settings.getString(R.string.weak_sheet_unknown_sources_desc2));
                // The action area is shown because this sheet carries a button.
                dialog.findViewById(R.id.weak_sheet_action_area).setVisibility(View.VISIBLE);
                MainButton button = dialog.findViewById(R.id.weak_sheet_button);
                button.setMode(MainButton.Mode.Blue, true);
                button.setText(settings.getString(R.string.weak_sheet_open_settings));
                // Sets 15 dp of horizontal and 10 dp of vertical padding, converted to pixels for
                // the screen.
                button.setTextPadding(AndroidUtils.dpToPx(settings, 15.0), AndroidUtils.dpToPx(settings, 10.0),
                        AndroidUtils.dpToPx(settings, 15.0), AndroidUtils.dpToPx(settings, 10.0));
                // The sheet's button hands its click to WeakSettingsLinkListener with kind 1.
                button.setOnClickListener(new WeakSettingsLinkListener(settings, 1));
                dialog.show();
                return;
            }
            default:
                settings.toggleIgnored(ActivityWeakSettings.WeakSetting.Rooted);
        }
    }
}
