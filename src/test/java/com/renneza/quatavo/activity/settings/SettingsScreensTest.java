package com.renneza.quatavo.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.renneza.quatavo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clearStore() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void purchaseScreenShowsBillingUnavailable() {
        SettingsInApp screen = Robolectric.buildActivity(SettingsInApp.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_settings_inapp_error).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.error_text)).getText().toString().endsWith("(E=3)"));
    }
}
