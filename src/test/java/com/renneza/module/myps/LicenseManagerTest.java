/*
 * Checks LicenseManager's sign-in and its offline dialog under Robolectric. The login test waits
 * with await until the callback's onError fills a reference, then expects the IOException "pkgName
 * not valid" and no stored session. The offline test stores a user_token whose tokens ran out long
 * ago. It shows the dialog comes once and sets user_offline_date, and a repeat call without force
 * gets false.
 */
package com.renneza.module.myps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import callbacks.LoginCallback;
import model.UserDetails;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the retrofit callback has answered. */
    static void await(AtomicReference<?> result) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; a result that never arrives leaves the
        // reference null, and the assertions after it fail.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginIsRefusedByThePackageAllowList() throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Only onError records anything, so an answer through the other callbacks would leave
        // await to run out its rounds.
        new LicenseManager(context).login("user@example.com", "Secret1!", null, new LoginCallback() {
            @Override
            public void onTwoFactor(int userId) {
            }

            @Override
            public void onDetails(UserDetails details) {
            }

            @Override
            public void onError(Throwable throwable) {
                error.set(throwable);
            }
        });
        await(error);

        assertTrue(error.get() instanceof IOException);
        assertEquals("pkgName not valid", error.get().getMessage());
        assertFalse(SessionStore.isLoggedIn(context, false));
    }

    @Test
    public void offlineDialogOnlyForAnExpiredSession() {
        // With no user_token stored there is no session to expire, so no dialog is shown.
        assertFalse(LicenseManager.showOfflineDialog(context, false, null, null));

        // A session whose access and refresh tokens have both run out.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_token",
                "{\"data\":{\"accessToken\":\"a\",\"refreshToken\":\"r\",\"expiresIn\":\"1\",\"refreshExpiresIn\":\"1\","
                        + "\"issuedAt\":\"1000\"}}").commit();
        // issuedAt 1000 with expiresIn and refreshExpiresIn of 1 puts both expiries far in the
        // past, whatever unit they are counted in.
        assertTrue(LicenseManager.showOfflineDialog(context, false, null, null));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getString("user_offline_date", "").isEmpty());
        // Shown once; later only with force.
        assertFalse(LicenseManager.showOfflineDialog(context, false, null, null));
    }
}
