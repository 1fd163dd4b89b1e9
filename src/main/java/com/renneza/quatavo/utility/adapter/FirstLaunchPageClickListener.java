package com.renneza.quatavo.utility.adapter;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import scan.FileUtils;

/**
 * Clicks on the onboarding pages (before: app.textfield.ClickHandler 6 and 7 and
 * SearchClickListener 1): 1 the all-files row of the permission page, 6 the plan buttons of the
 * upgrade page, 7 the permission page's helper button.
 */
public final class FirstLaunchPageClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FirstLaunchPageClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 1: {
                // The box shows the real grant, and a missing one sends the user to the system's
                // all-files setting.
                TabsPagerAdapter.PermissionFragment fragment = (TabsPagerAdapter.PermissionFragment) this.target;
                if (fragment.usageCheck.isEnabled()) {
                    fragment.usageCheck.setChecked(FileUtils.hasAllFilesAccess());
                    if (!fragment.usageCheck.isChecked())
                        fragment.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.parse("package:" + fragment.requireContext().getPackageName())));
                }
                return;
            }
            case 6:
                ((TabsPagerAdapter.FirstLaunchPageUpgrade) this.target).getClass();
                return;
            case 7:
                TabsPagerAdapter.PermissionFragment permissionFragment = (TabsPagerAdapter.PermissionFragment) this.target;
                // Forwards the click to the owner's action button when a callback is set;
                // otherwise the click is ignored.
                if (permissionFragment.callback != null) {
                    permissionFragment.callback.activity.actionButton.performClick();
                    return;
                }
                return;
        }
    }
}
