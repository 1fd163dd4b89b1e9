/*
 * Tests how the weak settings screen counts and orders its cards, using developer options as the
 * setting that is turned on. After the setting changes, the activity is built again so its cards
 * are laid out from the new state. Ignoring the card through its action button brings the count
 * back down, stores the ignore under sec_audit_ignored and moves the card to the end of the
 * container.
 */
package com.renneza.quatavo.activity.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.renneza.quatavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityWeakSettingsTest {

    @Test
    public void developerOptionsCountUntilTheirCardIsIgnored() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityWeakSettings screen = Robolectric.buildActivity(ActivityWeakSettings.class).setup().get();
        // The baseline depends on the other settings of the Robolectric device, so later checks
        // compare against it and not against a fixed number.
        int before = ActivityWeakSettings.countWeakSettings(screen);

        // the screen reads the setting through Settings.Secure, which a device redirects to Global
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertEquals(before + 1, ActivityWeakSettings.countWeakSettings(screen));

        screen = Robolectric.buildActivity(ActivityWeakSettings.class).setup().get();
        // weak cards go above the fine ones
        assertTrue(screen.container.indexOfChild(screen.findViewById(R.id.weak_settings_dev_mode_card))
                < screen.container.indexOfChild(screen.findViewById(R.id.weak_settings_rooted_card)));
        screen.findViewById(R.id.weak_settings_dev_mode_action).performClick();
        // Ignoring the card brings the count back to the baseline even though developer options
        // stay enabled.
        assertEquals(before, ActivityWeakSettings.countWeakSettings(screen));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("sec_audit_ignored", "").contains("DevMode"));
        // ignored cards go to the end
        assertEquals(screen.findViewById(R.id.weak_settings_dev_mode_card), screen.container.getChildAt(screen.container.getChildCount() - 1));
    }
}
