/*
 * Moves the first-launch pager forward one page per tap, with two exceptions based on the current
 * index. On page 3 it checks file access: all-files access from API 30, and the storage permission
 * below that. If access is already granted, it jumps two pages and skips the permission page. On
 * the last page it records the policy as accepted and calls the activity's openHome instead of
 * moving.
 */
package listeners;

import android.os.Build;
import android.view.View;

import com.renneza.quatavo.activity.ActivityFirstlaunch;
import com.renneza.quatavo.utility.adapter.TabsPagerAdapter;
import com.renneza.quatavo.utility.view.CustomViewPager;

import scan.FileUtils;

/**
 * The onboarding's Continue / Agree button (permission.apps.ActionClickListener case 7 before).
 */
public final class FirstlaunchContinueListener implements View.OnClickListener {
    public final ActivityFirstlaunch owner;
    public final TabsPagerAdapter payload;

    public FirstlaunchContinueListener(ActivityFirstlaunch owner, TabsPagerAdapter payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        ActivityFirstlaunch activityFirstlaunch = this.owner;
        // Page 3 is tested before the last-page check, so the skip logic wins if both would match.
        if (activityFirstlaunch.pager.getCurrentItem() == 3) {
            // Skip the permission page when access is already granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? FileUtils.hasAllFilesAccess() : FileUtils.hasStoragePermission(activityFirstlaunch)) {
                CustomViewPager pager = activityFirstlaunch.pager;
                // Example: from page 3 with access granted, the pager lands on page 5, so page 4
                // is never shown.
                pager.setCurrentItem(pager.getCurrentItem() + 2, true);
                return;
            } else {
                CustomViewPager pager = activityFirstlaunch.pager;
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                return;
            }
        } else if (activityFirstlaunch.pager.getCurrentItem() == this.payload.pages.size() - 1) {
            // The flag is stored before openHome, so the acceptance is already recorded when the
            // home screen opens.
            activityFirstlaunch.preferences.putBoolean("policy_accepted", true);
            activityFirstlaunch.openHome(true);
            return;
        } else {
            CustomViewPager pager = activityFirstlaunch.pager;
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            return;
        }
    }
}
