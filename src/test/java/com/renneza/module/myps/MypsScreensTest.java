package com.renneza.module.myps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MypsScreensTest {

    @Test
    public void loginWithEmptyEmailShowsFieldErrorAndSendsNothing() {
        MYPSLogin login = Robolectric.buildActivity(MYPSLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("");
        ((EditText) login.findViewById(R.id.password)).setText("Secret1!");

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
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(R.id.toast_text);
        assertEquals(login.getString(R.string.sync_auth_error) + " (pkgName not valid)", text.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(SessionStore.isLoggedIn(login, false));
    }

    @Test
    public void registerButtonEnablesOnlyWithTheTermsChecked() {
        MYPSRegister register = Robolectric.buildActivity(MYPSRegister.class).setup().get();
        AppCompatCheckBox terms = register.findViewById(R.id.checkBox);

        assertFalse(register.findViewById(R.id.register).isEnabled());
        terms.setChecked(true);
        assertTrue(register.findViewById(R.id.register).isEnabled());
        terms.setChecked(false);
        assertFalse(register.findViewById(R.id.register).isEnabled());
    }
}
