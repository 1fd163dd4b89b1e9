/*
 * Routes view clicks through one listener class: an integer action code picks what the click does,
 * and an untyped target object supplies what it acts on. Each code casts the target to one fixed
 * type, so pairing a code with the wrong target fails with ClassCastException at click time. The
 * actions open a key-entry bottom sheet, forward the click to a checkbox or switch, collapse a
 * sliding panel, open the in-app settings screen, request that a package be uninstalled, or send a
 * file picker its back action.
 */
package com.renneza.module.myps.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

import permission.apps.ActionClickListener;
import app.dialog.CustomDialogBuilder;
import storage.picker.FilePickerView;
import app.util.AndroidUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renneza.quatavo.activity.ActivityFilteredApps;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.activity.security.ActivityCameraAccess;
import com.renneza.quatavo.activity.security.permission.PermissionAppDetail;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;


public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the switch branch; each value expects its own target type.
     */
    public final int action;
    /**
     * Held as Object and cast per action, so the constructor checks nothing.
     */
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
                // A new sheet is built on each click, so no key input survives from an earlier
                // opening.
                BottomSheetDialog dialog = new BottomSheetDialog(activate, R.style.BottomSheetDialogTheme);
                dialog.setContentView(R.layout.myps_sheet_key);
                EditText input = (EditText) dialog.findViewById(R.id.keyInput);
                // The submit button gets the sheet's EditText, so the ActionClickListener reads
                // whatever the user typed when submit is pressed.
                dialog.findViewById(R.id.keySubmit).setOnClickListener(new ActionClickListener(activate, 3, input));
                // Closing the sheet in any way triggers the delayed KeyboardTask on the activity.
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
                    // The system uninstall screen is asked for this package, with the extra set so
                    // a result is returned to the caller.
                    Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE");
                    intent.setData(Uri.parse("package:" + detail.packageInfo.packageName));
                    intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                    detail.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Shows a toast built from a string resource when no activity can handle the
                    // uninstall intent, so the click does not crash.
                    AndroidUtils.ToastHelper.showToast(detail, detail.getString(2131886308));
                }
                break;
            }
            // Any code other than 0 to 6 is treated as a file picker back action.
            default: {
                ((FilePickerView) target).onBackPressed();
                break;
            }
        }
    }
}
