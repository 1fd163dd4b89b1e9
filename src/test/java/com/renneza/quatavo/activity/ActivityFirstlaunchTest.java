/*
 * Walks ActivityFirstlaunch's onboarding pager by tapping its action button, and checks the page
 * reached, whether the button is enabled and what gets stored. A first start shows page 0, clears
 * the firstLaunch flag and records the installed version code. When storage access is granted the
 * permission page, index 4, is skipped, so four taps land on the policy page at index 5. That page
 * keeps the button disabled until both the terms and privacy boxes are ticked, and the next tap
 * stores policy_accepted and starts Home. A returning user who has already accepted the policy
 * goes straight to Home, and the intent's check_for_update extra is passed on.
 */
package com.renneza.quatavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.TabsPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityFirstlaunchTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the device's shared storage, which the storage-access checks look at
        ShadowEnvironment.addExternalDir("sdcard");
    }

    private ActivityFirstlaunch start(Intent intent) {
        ActivityFirstlaunch activity = Robolectric.buildActivity(ActivityFirstlaunch.class, intent).setup().get();
        // Runs tasks the activity posted during setup before any assertion.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void next(ActivityFirstlaunch activity) {
        // Taps the action button's click area, then idles so the page change and any posted
        // updates have been applied.
        activity.actionButton.clickArea.performClick();
        idle();
    }

    @Test
    public void firstStartShowsTheIntro() {
        ActivityFirstlaunch activity = start(null);
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(activity.getString(R.string.firstlaunch_warning_installed), activity.titleView.getText().toString());
        // The default true is returned only when the key is absent, so false shows the start
        // itself wrote the flag.
        assertFalse(prefs.getBoolean("firstLaunch", true));
        // 6607 is the installed versionCode, the same value HomeTest reads from the package
        // manager.
        assertEquals(6607, prefs.getInt("first_version_code", 0));
        assertTrue(activity.actionButton.clickArea.isEnabled());
    }

    @Test
    public void onboardingAcceptsThePolicyAndOpensHome() {
        ActivityFirstlaunch activity = start(null);
        // Four taps from page 0.
        for (int page = 0; page < 4; page++) next(activity);
        // storage access is held (the default here): the permission page is skipped
        assertEquals(5, activity.pager.getCurrentItem());
        // The policy page starts with Continue disabled.
        assertFalse(activity.actionButton.clickArea.isEnabled());
        TabsPagerAdapter.PolicyFragment policy = (TabsPagerAdapter.PolicyFragment)
                ((TabsPagerAdapter) activity.pager.getAdapter()).pages.get(5);
        policy.getView().findViewById(R.id.term_checkbox).performClick();
        // One ticked box is not enough.
        assertFalse(activity.actionButton.clickArea.isEnabled());
        policy.getView().findViewById(R.id.privacy_checkbox).performClick();
        // The enabled state is checked only after idling, once any posted update has run.
        idle();
        assertTrue(activity.actionButton.clickArea.isEnabled());
        next(activity);
        assertTrue(prefs.getBoolean("policy_accepted", false));
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutStorageAccessThePermissionPageHoldsContinue() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED for the all-files storage op takes storage access away.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityFirstlaunch activity = start(null);
        for (int page = 0; page < 4; page++) next(activity);
        // Without access the pager stops on the permission page, index 4, and holds Continue
        // there.
        assertEquals(4, activity.pager.getCurrentItem());
        assertFalse(activity.actionButton.clickArea.isEnabled());
    }

    @Test
    public void returningUserGoesStraightToHome() {
        // Both flags set as they are after a completed onboarding.
        prefs.edit().putBoolean("firstLaunch", false).putBoolean("policy_accepted", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFirstlaunch.class).putExtra("check_for_update", true);
        ActivityFirstlaunch activity = start(intent);
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The extra given to this screen must reach Home unchanged.
        assertTrue(home.getBooleanExtra("check_for_update", false));
    }
}
