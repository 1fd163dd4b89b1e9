/*
 * Tests the permission screens against two apps that are installed into Robolectric's package
 * manager before each test: one granted the camera permission and one with no permissions. The
 * screens load their lists off the main thread, so each test waits through await until a condition
 * holds. Lists are searched by package name with lists. The tests cover the tabbed risk view with
 * search, the camera category detail, the per-category counts with denied and unknown states, and
 * the info sheet of an app's permission group.
 */
package com.renneza.quatavo.activity.security.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.permission.PermissionCategory;
import permission.apps.PermissionAppItem;

@RunWith(RobolectricTestRunner.class)
public class PermissionByRiskTest {

    /**
     * Registers an enabled package in which every listed permission is requested and marked
     * granted. With no permissions, both arrays are empty and the app requests nothing.
     */
    static void install(Context app, String packageName, String... granted) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = System.currentTimeMillis();
        info.requestedPermissions = granted;
        // The flags array has to line up with requestedPermissions index for index, because flag i
        // describes permission i.
        info.requestedPermissionsFlags = new int[granted.length];
        java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Polls up to 300 times, which is about 3 seconds of real sleep plus up to 15 seconds of
     * looper time. If the condition still fails, the test fails through assertTrue.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // The sleep gives background threads time to finish their work. Idling the main looper
            // then runs whatever they posted back to it.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean lists(java.util.List<PermissionAppItem> items, String packageName) {
        for (PermissionAppItem item : items) if (item.packageInfo.packageName.equals(packageName)) return true;
        return false;
    }

    @Before
    public void installApps() {
        Context app = RuntimeEnvironment.getApplication();
        install(app, "com.example.camera", Manifest.permission.CAMERA);
        install(app, "com.example.plain");
    }

    @Test
    public void appsGoIntoTheTabOfTheirHighestGrantedPermissionAndSearchNarrows() throws Exception {
        PermissionByRisk screen = Robolectric.buildActivity(PermissionByRisk.class).setup().get();
        // Tab 1 holds the camera app and tab 3 holds the app without permissions, as the
        // assertions below show. Both adapters must exist before their items are read.
        await(() -> screen.fragments.get(3).adapter != null && screen.fragments.get(1).adapter != null);
        assertTrue(lists(screen.fragments.get(1).items, "com.example.camera"));
        assertTrue(lists(screen.fragments.get(3).items, "com.example.plain"));
        // Visible items fill in separately from items, so the test waits again before it searches.
        await(() -> lists(screen.fragments.get(3).adapter.visibleItems, "com.example.plain"));

        // Typing camera filters every tab. The tab of the plain app becomes empty, while the tab
        // of the camera app keeps its one match.
        new app.sort.SearchTextListener(screen).onQueryTextChange("camera");
        await(() -> screen.fragments.get(3).adapter.visibleItems.isEmpty());
        assertEquals(1, screen.fragments.get(1).adapter.visibleItems.size());
    }

    @Test
    public void theCategoryDetailListsTheAppAsGranted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PermissionCategoryDetail.class).putExtra("category", PermissionCategory.CAMERA);
        PermissionCategoryDetail screen = Robolectric.buildActivity(PermissionCategoryDetail.class, intent).setup().get();
        await(() -> screen.grantedAdapter != null);
        assertTrue(lists(screen.grantedAdapter.allItems, "com.example.camera"));
        assertTrue(!lists(screen.deniedAdapter.allItems, "com.example.plain"));
    }

    @Test
    public void aDeniedPermissionCountsAsDeniedOnTheCategoryList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        install(app, "com.example.denied", Manifest.permission.CAMERA);
        // Setting the flag to 0 leaves the camera permission requested but not granted.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.denied").requestedPermissionsFlags[0] = 0;
        // all-files access with no stored state: unknown
        install(app, "com.example.files", Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        PermissionByCategory screen = Robolectric.buildActivity(PermissionByCategory.class).setup().get();
        permissionlist.PermissionCategoryAdapter.PermissionGroup camera = null, storage = null;
        for (permissionlist.PermissionCategoryAdapter.PermissionGroup group : screen.adapter.groups) {
            if (group.permission == PermissionCategory.CAMERA) camera = group;
            if (group.permission == PermissionCategory.STORAGE) storage = group;
        }
        final permissionlist.PermissionCategoryAdapter.PermissionGroup found = camera, unknown = storage;
        await(() -> found.nonSystemPermissions.contains("com.example.denied") && unknown.nonSystemPermissions.contains("com.example.files"));
        assertTrue(found.nonSystemDenied.contains("com.example.denied"));
        assertTrue(found.nonSystemGranted.contains("com.example.camera"));
        // The all-files app is listed under storage but counted as neither granted nor denied,
        // because no state is stored for that permission.
        assertTrue(unknown.nonSystemDenied.isEmpty() && unknown.nonSystemGranted.isEmpty());
    }

    @Test
    public void aPermissionGroupsInfoOpensItsSheet() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PermissionAppDetail.class).putExtra("pkgName", "com.example.camera");
        PermissionAppDetail screen = Robolectric.buildActivity(PermissionAppDetail.class, intent).setup().get();
        await(() -> screen.recyclerView.getAdapter() != null);
        // Measuring and laying out make the RecyclerView create its view holders, so position 0
        // has a row to click.
        screen.recyclerView.measure(0, 0);
        screen.recyclerView.layout(0, 0, 1080, 2000);
        android.view.View row = screen.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(com.renneza.quatavo.R.id.infoButton).performClick();

        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet shows the same name as the title of the clicked row, which ties the sheet to
        // that permission group.
        assertEquals(((android.widget.TextView) row.findViewById(com.renneza.quatavo.R.id.title)).getText().toString(),
                ((android.widget.TextView) sheet.findViewById(com.renneza.quatavo.R.id.name)).getText().toString());
    }
}
