/*
 * Installs a fake app that requests REQUEST_INSTALL_PACKAGES, opens ActivityTrustedInstaller and
 * toggles that app the way a row tap does. It then checks that Settings.getInstallerWhitelist
 * holds the package once the screen is paused. The screen's adapter is built after a background
 * load, so the test polls for it before looking up the row.
 */
package com.renneza.quatavo.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.renneza.quatavo.activity.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrustedInstallerTest {

    @Test
    public void aSwitchedInstallerIsStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.example.store";
        // Requesting the install permission is what gives this package a place in the list, which
        // the row lookup below relies on.
        store.requestedPermissions = new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        // Not trusted before the screen is used, so the last assertion shows a change made by the
        // screen.
        assertFalse(Settings.getInstallerWhitelist(app).contains(store.packageName));

        ActivityController<ActivityTrustedInstaller> controller = Robolectric.buildActivity(ActivityTrustedInstaller.class).setup();
        ActivityTrustedInstaller screen = controller.get();
        // Polls up to 200 times 10 ms (about 2 s), idling the looper so the load's posted result
        // can build the adapter.
        for (int i = 0; i < 200 && screen.adapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ActivityTrustedInstaller.ListItem row = null;
        // Rows with a null app are skipped; row stays null if the store isn't listed, and the
        // toggle would then throw.
        for (ActivityTrustedInstaller.ListItem item : screen.adapter.visibleItems)
            if (item.app != null && item.app.packageName.equals(store.packageName)) row = item;
        // what a tap on the row does
        ActivityTrustedInstaller.AppAdapter.toggleSelection(screen.adapter, row.app,
                (ActivityTrustedInstaller.AppAdapter.AppViewHolder) screen.adapter.onCreateViewHolder(screen.recyclerView, row.type.toInt()));

        // The whitelist is read after pause, the point at which the screen is expected to have
        // saved the choice.
        controller.pause();
        assertTrue(Settings.getInstallerWhitelist(app).contains(store.packageName));
    }
}
