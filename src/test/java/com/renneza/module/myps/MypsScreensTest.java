/*
 * Drives the account screens under Robolectric and checks what each one shows. awaitToast pumps
 * the main looper until a toast exists and reads its toast_text view. signIn writes a fresh token,
 * an activation and user details into the default preferences, so a screen starts as a signed-in
 * user. The tests cover field validation on login, the allow-list refusal shown as a toast, the
 * terms checkbox gating registration, the refused reset and deletion calls, the account screen's
 * stored licence and closing, and the policy page loaded from the assets.
 */
package com.renneza.module.myps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.PreferenceManager;

import com.renneza.module.myps.activity.MYPSDelete;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.activity.MYPSPolicy;
import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.module.myps.activity.MYPSReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MypsScreensTest {

    /** Runs the main looper until the screen shows a toast; returns its text. */
    static String awaitToast() throws InterruptedException {
        // Waits up to about five seconds; if no toast came, getLatestToast stays null and the next
        // line throws NullPointerException.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast carries its own view, so the text is read from its R.id.toast_text TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    static void signIn() {
        // issuedAt is the current time, with expiresIn 3600 and refreshExpiresIn 86400, so the
        // session stays live for the whole test; the activation key ABCD-1234 is what MYPSMain
        // shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_token", "{\"data\":{\"accessToken\":\"a\",\"refreshToken\":\"r\",\"expiresIn\":\"3600\","
                        + "\"refreshExpiresIn\":\"86400\",\"issuedAt\":\"" + System.currentTimeMillis() + "\"}}")
                .putString("user_activation", "{\"email\":\"act-1\",\"key\":\"ABCD-1234\",\"type\":\"license\",\"expires\":\"\"}")
                .putString("user_details", "{\"id\":7,\"email\":\"user@example.com\"}").commit();
    }

    @Test
    public void loginWithEmptyEmailShowsFieldErrorAndSendsNothing() {
        MYPSLogin login = Robolectric.buildActivity(MYPSLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("");
        ((EditText) login.findViewById(R.id.password)).setText("Secret1!");

        // With an empty email, validation fails before any request is made, so no progress dialog
        // is created.
        login.findViewById(R.id.next).performClick();

        assertEquals(login.getString(R.string.myps_error_email), ((EditText) login.findViewById(R.id.email)).getError());
        assertNull(login.progressDialog);
    }

    @Test
    public void loginIsRefusedByTheAllowListAndTheScreenShowsIt() throws Exception {
        MYPSLogin login = Robolectric.buildActivity(MYPSLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("Secret1!");

        login.findViewById(R.id.next).performClick();

        // The refusal's message is appended in parentheses to sync_auth_error, giving
        // "<sync_auth_error> (pkgName not valid)".
        assertEquals(login.getString(R.string.sync_auth_error) + " (pkgName not valid)", awaitToast());
        // After the refusal the login screen stays open and no session is stored.
        assertFalse(login.isFinishing());
        assertFalse(SessionStore.isLoggedIn(login, false));
    }

    @Test
    public void registerButtonEnablesOnlyWithTheTermsChecked() {
        MYPSRegister register = Robolectric.buildActivity(MYPSRegister.class).setup().get();
        AppCompatCheckBox terms = register.findViewById(R.id.checkBox);

        // The register button starts disabled and follows the terms checkbox both ways.
        assertFalse(register.findViewById(R.id.register).isEnabled());
        terms.setChecked(true);
        assertTrue(register.findViewById(R.id.register).isEnabled());
        terms.setChecked(false);
        assertFalse(register.findViewById(R.id.register).isEnabled());
    }

    @Test
    public void passwordResetEndsInTheRefusal() throws Exception {
        MYPSReset reset = Robolectric.buildActivity(MYPSReset.class).setup().get();
        ((EditText) reset.findViewById(R.id.resetEmail)).setText("user@example.com");

        reset.findViewById(R.id.resetpassword).performClick();

        // The reset screen shows only the general error, without the refusal's message.
        assertEquals(reset.getString(R.string.general_error), awaitToast());
    }

    @Test
    public void accountDeletionNeedsTheConfirmationAndEndsInTheRefusal() throws Exception {
        signIn();
        MYPSDelete delete = Robolectric.buildActivity(MYPSDelete.class).setup().get();
        ((EditText) delete.findViewById(R.id.pw_input)).setText("Secret1!");
        // A password alone leaves the delete button disabled; checking the box is what enables it.
        assertFalse(delete.findViewById(R.id.delete).isEnabled());

        ((AppCompatCheckBox) delete.findViewById(R.id.checkbox)).setChecked(true);
        delete.findViewById(R.id.delete).performClick();

        assertEquals(delete.getString(R.string.account_deletion_error), awaitToast());
        // The refused deletion leaves the session signed in.
        assertTrue(SessionStore.isLoggedIn(delete, false));
    }

    @Test
    public void accountScreenShowsTheStoredLicenceThenClosesOnTheRefusedCall() throws Exception {
        signIn();
        MYPSMain main = Robolectric.buildActivity(MYPSMain.class).setup().get();

        // my_ps_account is a format string filled with the stored email; the licence key comes
        // from user_activation.
        assertEquals(main.getString(R.string.my_ps_account, "user@example.com"), ((TextView) main.findViewById(R.id.email)).getText().toString());
        assertEquals("ABCD-1234", ((TextView) main.findViewById(R.id.licenseKey)).getText().toString());
        // the profile call ends in the allow-list's refusal: a toast, then the screen closes
        assertEquals(main.getString(R.string.sync_auth_error), awaitToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountPolicyComesFromTheAssets() {
        // The extra "view" set to 1 opens the account policy, and under the test's en locale the
        // page comes from the myps/en asset folder.
        MYPSPolicy policy = Robolectric.buildActivity(MYPSPolicy.class,
                new Intent(RuntimeEnvironment.getApplication(), MYPSPolicy.class).putExtra("view", 1)).setup().get();

        assertEquals("file:///android_asset/myps/en/myps_policy_account.html", shadowOf(policy.webView).getLastLoadedUrl());
    }
}
