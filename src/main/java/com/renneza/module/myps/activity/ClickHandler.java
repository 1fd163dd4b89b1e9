package com.renneza.module.myps.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import permission.apps.ActionClickListener;
import app.dialog.CustomDialogBuilder;
import storage.picker.FilePickerView;
import prompt.PromptClickListener;
import app.util.AndroidUtils;
import app.util.StatisticsWriter;
import work.WorkPolicy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renneza.quatavo.activity.ActivityFilteredApps;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.activity.security.ActivityCameraAccess;
import com.renneza.quatavo.activity.security.permission.PermissionAppDetail;
import com.renneza.quatavo.activity.settings.SettingsGeneral;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.activity.settings.SettingsProtection;
import com.renneza.quatavo.service.worker.DownloadSignWorker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of several fixed actions chosen by the action code; target must have the type that code
 * casts to, or the click throws ClassCastException.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                MYPSActivate activate = (MYPSActivate) target;
                BottomSheetDialog dialog = new BottomSheetDialog(activate, 2131952083);
                dialog.setContentView(2131493037);
                EditText input = (EditText) dialog.findViewById(2131297103);
                dialog.findViewById(2131296334).setOnClickListener(new ActionClickListener(activate, 3, input));
                // Closing the sheet schedules follow-up work on the activity.
                dialog.setOnDismissListener(new ActivateDismissListener(activate));
                dialog.show();
                break;
            }
            case 1: {
                ((AppCompatCheckBox) target).performClick();
                break;
            }
            case 2: {
                ((ActivityFilteredApps) target).slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            }
            case 3: {
                ((ActivityBreaches) target).startActivityWithTransition(new Intent(((ActivityBreaches) target), SettingsInApp.class));
                break;
            }
            case 4: {
                ((ActivityCameraAccess) target).startActivityWithTransition(new Intent((ActivityCameraAccess) target, SettingsInApp.class));
                break;
            }
            case 5: {
                ((SwitchCompat) target).performClick();
                break;
            }
            case 6: {
                PermissionAppDetail detail = (PermissionAppDetail) target;
                try {
                    Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE");
                    intent.setData(Uri.parse("package:" + detail.appInfo.packageName));
                    // Asks the uninstaller to return a result, delivered through the launcher's
                    // callback.
                    intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                    detail.uninstallLauncher.launch(intent);
                } catch (ActivityNotFoundException e) {
                    AndroidUtils.Message.show(detail, detail.getString(2131886308));
                }
                break;
            }
            case 7: {
                Context context = (SettingsGeneral) target;
                int sdkInt = Build.VERSION.SDK_INT;
                // Below API 23 this action does nothing.
                if (sdkInt >= 23) {
                    // If already exempt, opens the system exemption list; otherwise a dialog
                    // explains and offers the request.
                    if (AndroidUtils.isIgnoringBatteryOptimizations(context, context.getPackageName())) {
                        if (sdkInt >= 23) {
                            try {
                                context.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }
                    } else {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(context);
                        dialog.setTitle(context.getString(2131887036));
                        dialog.setMessage(context.getString(2131886993));
                        dialog.setPositiveButton(context.getString(2131886756), new PromptClickListener(7, context));
                        dialog.setNegativeButton(context.getString(android.R.string.cancel), null);
                        dialog.show();
                    }
                }
                break;
            }
            case 8: {
                SettingsProtection protection = (SettingsProtection) target;
                // Disabling first ignores further clicks while this runs; on success the view
                // stays disabled, and only a refused scan re-enables it.
                if (view.isEnabled()) {
                    view.setEnabled(false);
                    ArrayList<Long> scanTimes = protection.settings.getListLong("key_last_entry_scan_list");
                    // Refuse when 3 of the last 5 manual scans happened within the last 10 minutes
                    int recentScans = 0;
                    // Only the five newest timestamps are checked; with fewer stored, all of them
                    // are.
                    for (int index = 0; index < Math.min(scanTimes.size(), 5); index++) {
                        if (System.currentTimeMillis() - scanTimes.get(index).longValue() <= TimeUnit.MINUTES.toMillis(10L)) {
                            recentScans++;
                        }
                        if (recentScans >= 3) {
                            view.setEnabled(true);
                            AndroidUtils.Message.show(protection, protection.getString(2131886729));
                            return;
                        }
                    }
                    // Newest first; the list is capped at ten entries by dropping the oldest.
                    scanTimes.add(0, Long.valueOf(System.currentTimeMillis()));
                    if (scanTimes.size() > 10) {
                        scanTimes.remove(scanTimes.size() - 1);
                    }
                    // Saved as one delimited string under the key read above.
                    protection.settings.preferences.edit()
                            .putString("key_last_entry_scan_list", TextUtils.join("\u201a\u2017\u201a", scanTimes))
                            .apply();
                    StatisticsWriter.write(protection, protection.getString(2131886428));
                    AndroidUtils.Message.show(protection, protection.getString(2131886213) + "...");
                    DownloadSignWorker.enqueue(true, false, WorkPolicy.REPLACE);
                }
                break;
            }
            // Any code other than 0 to 8 is treated as a file picker back action.
            default: {
                ((FilePickerView) target).onBackPressed();
                break;
            }
        }
    }
}
