/*
 * Tests ActivityAllowedApps, the screen that picks apps for the screen_protector_allowed_apps set
 * in AppPreferences. The first test installs a fake app and toggles it the way a row tap does. It
 * then pauses the screen, checks the stored set, and re-filters to check that the app sits under
 * the allowed header. The second test blocks the background load so the adapter is never built,
 * and types a query to show the screen stays open. The adapter is only created once loading
 * finishes, so the tests poll for it or make sure it never appears.
 */
package com.renneza.quatavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import billing.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ActivityAllowedAppsTest {

    @Test
    public void anAllowedAppIsStoredAndListedAsAllowed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.example.bank";
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = bank.packageName;
        // Registers a minimal package so the screen's app list has a known entry to find.
        shadowOf(app.getPackageManager()).installPackage(bank);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app op to allowed for this process, so the test runs with that
        // access granted.
        shadowOf(appOps).setMode("android:get_usage_stats", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        ActivityController<ActivityAllowedApps> controller = Robolectric.buildActivity(ActivityAllowedApps.class).setup();
        ActivityAllowedApps screen = controller.get();
        // The adapter appears only after the background load posts back, so this polls up to 200
        // times 10 ms (about 2 s), idling the main looper each time to run the posted result.
        for (int i = 0; i < 200 && screen.adapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ActivityAllowedApps.ListItem row = null;
        // row stays null if the app isn't listed, and the toggle below would then throw.
        for (ActivityAllowedApps.ListItem item : screen.adapter.allItems)
            if (item.info.packageName.equals(bank.packageName)) row = item;
        // what a tap on the row does
        RecyclerView.ViewHolder holder = screen.adapter.onCreateViewHolder(screen.recyclerView, ActivityAllowedApps.ListItem.ItemType.Row.toInt());
        // A holder built for the Row view type is enough for toggleAllowed, which is called
        // directly instead of tapping a laid-out row.
        ActivityAllowedApps.AllowedAppsAdapter.toggleAllowed(screen.adapter, row.info, (ActivityAllowedApps.AllowedAppsAdapter.AppViewHolder) holder);
        assertTrue(row.info.allowed);

        // The stored set is checked only after pause, the point at which the test expects the
        // selection to be saved.
        controller.pause();
        assertTrue(new AppPreferences(app).getStringSet("screen_protector_allowed_apps").contains(bank.packageName));
        // listed under the allowed header, which comes first
        screen.adapter.getFilter().filter("");
        // Filtering finishes asynchronously and there is no flag to poll, so this waits a fixed
        // 100 rounds of 10 ms while idling the looper.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.title_allowed_apps), screen.adapter.visibleItems.get(0).headerTitle);
        // Position 0 is the allowed header and position 1 its first row, the app just toggled.
        assertEquals(bank.packageName, screen.adapter.visibleItems.get(1).info.packageName);
    }

    @Test
    public void typingBeforeTheAppsHaveLoadedLeavesTheScreenOpen() {
        // the app list never finishes loading
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityAllowedApps screen = Robolectric.buildActivity(ActivityAllowedApps.class).setup().get();

        // submit false fires only the text-change path, which runs while the adapter is still
        // null.
        screen.searchView.setQuery("bank", false);

        assertNull(screen.adapter);
        // With no adapter to filter, the query must not close the screen.
        assertTrue(!screen.isFinishing());
    }
}
