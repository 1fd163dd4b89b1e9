/*
 * Tests the screen protector switch and its quick settings tile in both billing states. Test
 * purchases go into BillingClient's test store and are cleared after every test, so each test
 * starts unpaid. Without a purchase, the switch opens SettingsInApp and stays off, and the tile is
 * unavailable. After a purchase is checked and the overlay permission is granted, the switch
 * stores the screen_protector preference and the tile turns active.
 */
package com.renneza.quatavo.activity.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.service.quicksettings.Tile;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.modules.screenprotector.ToggleTileService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import billing.BillingActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityScreenProtectorTest {

    @After
    public void clearStore() {
        BillingClient.clearTestPurchases();
    }

    /**
     * Builds a new tile service on each call and lets it refresh its tile in onStartListening, so
     * the returned state matches the preferences and license at that moment.
     */
    private Tile tile() {
        ToggleTileService service = Robolectric.buildService(ToggleTileService.class).create().get();
        service.onStartListening();
        return service.getQsTile();
    }

    @Test
    public void unpaidTheSwitchLeadsToThePurchaseScreenAndTheTileIsGated() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityScreenProtector screen = Robolectric.buildActivity(ActivityScreenProtector.class).setup().get();
        screen.protectorSwitch.performClick();
        assertEquals(SettingsInApp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!screen.protectorSwitch.isChecked());
        assertEquals(Tile.STATE_UNAVAILABLE, tile().getState());
    }

    @Test
    public void paidWithOverlayPermissionTheSwitchTurnsTheProtectorOn() {
        Context app = RuntimeEnvironment.getApplication();
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.dual.v1");
        // Runs the license check against the test purchase so that the paid state is recorded
        // before the tile or the screen is built.
        BillingActivity.checkLicenseThenRun(app, true, true, null);
        ShadowSettings.setCanDrawOverlays(true);
        // Once paid with overlay permission, the tile is available but still inactive until the
        // switch is used.
        assertEquals(Tile.STATE_INACTIVE, tile().getState());

        ActivityScreenProtector screen = Robolectric.buildActivity(ActivityScreenProtector.class).setup().get();
        screen.protectorSwitch.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("screen_protector", false));
        assertEquals(Tile.STATE_ACTIVE, tile().getState());
    }
}
