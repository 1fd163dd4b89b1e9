/*
 * Drives ActivityAuthentication's PIN pad by clicking its digit buttons, in the three modes the
 * "auth_key" extra selects. Mode 0 creates a PIN, 1 removes it and 2 unlocks. Each test checks the
 * PIN stored under the "Build" preference key, whether the pad finished, and the static
 * BaseActivity.authenticated flag. setUp resets that flag because a static field outlives each
 * test's activity. The last test checks that BaseActivity.requireAuthentication opens the pad in
 * unlock mode only when a PIN exists and the flag is false.
 */
package com.renneza.quatavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.renneza.quatavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import billing.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityAuthenticationTest {
    /**
     * Indexed by digit value, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.zero1, R.id.one1, R.id.two1, R.id.three1, R.id.four1,
            R.id.five1, R.id.six1, R.id.seven1, R.id.eight1, R.id.nine1};

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Static state would otherwise carry an unlock from one test into the next.
        BaseActivity.authenticated = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private ActivityAuthentication open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAuthentication.class).putExtra("auth_key", mode);
        return Robolectric.buildActivity(ActivityAuthentication.class, intent).setup().get();
    }

    private void type(ActivityAuthentication pad, String pin) {
        // digit - '0' maps '0'..'9' to 0..9; for example '3' gives index 3 and clicks R.id.three1.
        // A non-digit character would index outside the array.
        for (char digit : pin.toCharArray()) pad.findViewById(KEYS[digit - '0']).performClick();
        // Runs main-looper tasks posted with up to a second's delay, so the pad's reaction to a
        // full entry has happened before the next entry or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void createsThePinFromTwoMatchingEntries() {
        ActivityAuthentication pad = open(0);
        type(pad, "1234");
        assertFalse(pad.isFinishing());
        // A second entry that differs from the first stores nothing, as the next line checks.
        type(pad, "1243");
        assertNull(prefs.getString("Build", null));
        // Two matching entries in a row store the PIN, finish the pad and return RESULT_OK.
        type(pad, "1234");
        type(pad, "1234");
        assertEquals("1234", prefs.getString("Build", null));
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
    }

    @Test
    public void unlockRejectsAWrongPinThenOpens() {
        prefs.edit().putString("Build", "1234").commit();
        ActivityAuthentication pad = open(2);
        // A wrong PIN keeps the pad open, leaves the flag false and shows the invalid-PIN message.
        type(pad, "9999");
        assertFalse(pad.isFinishing());
        assertFalse(BaseActivity.authenticated);
        assertEquals(pad.getString(R.string.auth_state_pin_invalid), ((TextView) pad.findViewById(R.id.messageView)).getText().toString());
        type(pad, "1234");
        assertTrue(pad.isFinishing());
        assertTrue(BaseActivity.authenticated);
    }

    @Test
    public void removeNeedsTheStoredPin() {
        prefs.edit().putString("Build", "1234").commit();
        ActivityAuthentication pad = open(1);
        // A wrong PIN in remove mode leaves the stored PIN unchanged.
        type(pad, "4321");
        assertEquals("1234", prefs.getString("Build", null));
        type(pad, "1234");
        assertNull(prefs.getString("Build", null));
        assertTrue(pad.isFinishing());
    }

    @Test
    public void lockedScreenGoesThroughThePad() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // With no stored PIN, nothing needs unlocking.
        assertFalse(screen.requireAuthentication(0));
        prefs.edit().putString("Build", "1234").commit();
        assertTrue(screen.requireAuthentication(0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityAuthentication.class.getName(), started.getComponent().getClassName());
        // The pad is started in unlock mode, 2.
        assertEquals(2, started.getIntExtra("auth_key", -1));
        BaseActivity.authenticated = true;
        // Once the static flag is set, requireAuthentication no longer asks for the pad.
        assertFalse(screen.requireAuthentication(0));
    }
}
