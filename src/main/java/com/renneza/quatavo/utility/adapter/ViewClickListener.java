/*
 * Handles three kinds of click, chosen by action: 0 shows the about dialog of a details fragment,
 * 1 checks and requests storage permission for a permission fragment, and any other value forwards
 * the click to a checkbox held in target.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.renneza.quatavo.R;

import androidx.core.app.ActivityCompat;
import app.dialog.CustomDialogBuilder;
import scan.FileUtils;

public final class ViewClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ViewClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                DetailsPagerAdapter.MainFragment fragment = (DetailsPagerAdapter.MainFragment) target;
                CustomDialogBuilder aboutDialog = new CustomDialogBuilder(fragment.requireContext());

                aboutDialog.showTitleText(fragment.getString(R.string.about_title));
                aboutDialog.showMessageText(fragment.getString(R.string.about_text));
                aboutDialog.addNegativeButton(android.R.string.ok, null);
                aboutDialog.showDialog();
                break;
            }

            case 1: {
                TabsPagerAdapter.PermissionFragment fragment = (TabsPagerAdapter.PermissionFragment) target;
                // A disabled checkbox ignores the click. Otherwise the box is set to the real
                // permission state, and only when it is unchecked and a callback exists is
                // WRITE_EXTERNAL_STORAGE requested, with 1111 as the request code returned to the
                // activity.
                if (fragment.storageCheck.isEnabled()) {
                    fragment.storageCheck.setChecked(FileUtils.hasStoragePermission(fragment.requireContext()));
                    if (!fragment.storageCheck.isChecked() && fragment.callback != null)
                        ActivityCompat.requestPermissions(fragment.callback.activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
                }
                break;
            }
            // The click is passed to the checkbox, so tapping the surrounding view toggles the box
            // as if it were tapped itself.
            default: {
                ((AppCompatCheckBox) target).performClick();
                break;
            }
        }
    }
}
