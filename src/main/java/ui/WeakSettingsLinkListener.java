/*
 * Opens system settings or toggles ignored findings on the weak-settings screen, by action: 0 and
 * 1 start settings screens, 2 toggles the untrusted-sources finding, 3 shows the encryption sheet,
 * and any other value toggles the developer-mode finding. The encryption sheet's button reuses
 * this class with action 0, so it leads to the security settings.
 */
package ui;

import app.util.AndroidUtils;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.renneza.quatavo.activity.security.ActivityWeakSettings;
import com.renneza.quatavo.utility.view.MainButton;
import com.renneza.quatavo.R;

public final class WeakSettingsLinkListener implements View.OnClickListener {
    public final int action;
    public final ActivityWeakSettings settings;

    public WeakSettingsLinkListener(ActivityWeakSettings settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        final ActivityWeakSettings settings = this.settings;
        switch (action) {
            case 0: {
                // If no settings activity handles the intent, startActivity throws; the exception
                // is dropped and the tap does nothing.
                try {
                    settings.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                } catch (Exception ignore) {
                }
                return;
            }
            case 1: {
                try {
                    // From API 26 (O), unknown sources are granted per app on the
                    // MANAGE_UNKNOWN_APP_SOURCES screen; older releases fall back to the general
                    // security settings screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        settings.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES"));
                    else
                        settings.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                } catch (Exception ignore) {
                }
                return;
            }
            case 2: {
                // Toggling only flips the ignored state on the activity; no settings screen opens.
                settings.toggleIgnored(ActivityWeakSettings.WeakSetting.UntrustedSources);
                return;
            }
            case 3: {
                com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(settings, R.style.BottomSheetDialogTheme);
                // Built like the sheets in WeakSettingsClickListener: same layout, hidden
                // subtitle, two-part body, visible action area and a blue padded button.
                dialog.setContentView(R.layout.sheet_weak_setting);
                ((TextView) dialog.findViewById(R.id.weak_sheet_title)).setText(settings.getString(R.string.weak_sheet_encryption_title));
                ((TextView) dialog.findViewById(R.id.weak_sheet_subtitle)).setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.weak_sheet_body)).setText(settings.getString(R.string.weak_sheet_encryption_desc1)
                        + "\n\n" + settings.getString(R.string.weak_sheet_encryption_desc2));
                dialog.findViewById(R.id.weak_sheet_action_area).setVisibility(View.VISIBLE);
                MainButton button = (MainButton) dialog.findViewById(R.id.weak_sheet_button);
                button.setMode(MainButton.Mode.Blue, true);
                button.setText(settings.getString(R.string.weak_sheet_open_settings));
                button.setTextPadding(
                        AndroidUtils.dpToPx(settings, 15.0),
                        AndroidUtils.dpToPx(settings, 10.0),
                        AndroidUtils.dpToPx(settings, 15.0),
                        AndroidUtils.dpToPx(settings, 10.0));
                button.setOnClickListener(
                        new WeakSettingsLinkListener(settings, 0));
                dialog.show();
                return;
            }
            default: {
                // Every action outside 0 to 3 lands here.
                settings.toggleIgnored(ActivityWeakSettings.WeakSetting.DevMode);
            }
        }
    }
}
