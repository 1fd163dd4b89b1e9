/*
 * A test that the switch in ActivityScreenProtector attaches BackgroundService's overlayView to a
 * window and detaches it again. Mounted shared storage, a premium licence and overlay permission
 * are all set up before the service is created. Each click is followed by idling the main looper,
 * so the change has reached the service before attachment is checked.
 */
package com.renneza.quatavo.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.renneza.quatavo.activity.security.ActivityScreenProtector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import billing.BillingActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenProtectorOverlayTest {

    /** EventBus's static default poster may still wait on a looper that an earlier test left: each test gets a fresh one. */
    @Before
    public void freshEventBus() throws Exception {
        // Setting defaultInstance to null makes the next EventBus.getDefault() build a new bus.
        java.lang.reflect.Field instance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void clearStore() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void theProtectorSwitchShowsAndHidesTheServiceOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        // a mounted shared storage, as a device has (the service's real-time part reads it)
        ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("storage"), Environment.MEDIA_MOUNTED);
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.dual.v1");
        // The test subscription and licence check make the app premium before the screen and
        // service are used.
        BillingActivity.checkLicenseThenRun(app, false, false, null);
        // Overlay permission is granted before the service is set up.
        ShadowSettings.setCanDrawOverlays(true);
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        // The service starts without its overlay attached.
        assertFalse(service.overlayView.isAttachedToWindow());

        ActivityScreenProtector screen = Robolectric.buildActivity(ActivityScreenProtector.class).setup().get();
        screen.protectorSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click on the switch attaches the overlay, and a second click detaches it.
        assertTrue(service.overlayView.isAttachedToWindow());

        screen.protectorSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.overlayView.isAttachedToWindow());
        // onDestroy is called by hand, since Robolectric's setupService does not end the service
        // when the test ends.
        service.onDestroy();
    }
}
