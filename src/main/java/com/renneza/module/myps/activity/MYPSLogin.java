/*
 * Login screen that fills in the last e-mail, wires the password toggle and the next, register and
 * forgot-password actions, and links the terms text to the policy screen. A result launcher
 * registered at construction opens MYPSMain and closes this screen when a child activity returns
 * OK. authMode comes from the mode_auth extra and is false when the extra is absent.
 */
package com.renneza.module.myps.activity;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.PreferenceManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import app.permission.DetailsActionListener;
import app.permission.ui.ActionClickListener;
import app.textfield.ClickHandler;
import app.textfield.SearchClickListener;

import com.renneza.module.myps.R;



import ui.common.ProgressDialogBuilder;
import ui.common.UiUtils;
import ui.common.UiUtils.ToolbarHelper;

public class MYPSLogin extends BaseActivity {
    public static final int REQUEST_MODE = 0;

    public final ActivityResultLauncher loginLauncher;
    public boolean authMode = false;
    public ProgressDialogBuilder progressDialog;
    public ImageView passwordToggle;

    /**
     * registerForActivityResult must run before the activity is created, so the launcher is
     * registered in the constructor and not in onCreate.
     */
    public MYPSLogin() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();

        loginLauncher = registerForActivityResult(contract, new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult obj) {
                // Only RESULT_OK opens the main screen and finishes
                // the login screen, so back navigation does not return here.
                if (obj.getResultCode() == Activity.RESULT_OK) {
                    Context context = MYPSLogin.this.getApplicationContext();
                    MYPSLogin.this.startActivityWithAnimation(new Intent(context, MYPSMain.class));
                    finish();
                }
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myps_login);

        ToolbarHelper.setToolbarTitle(this, "MY.NORTHGATE");

        authMode = getIntent().getBooleanExtra("mode_auth", false);

        TextView termsView = findViewById(R.id.myps_terms);
        String terms = getString(R.string.agreement);
        String policy = getString(R.string.terms_policy);
        final MYPSLogin activity = this;
        // When the policy words inside the agreement text are tapped, the span opens MYPSPolicy
        // with extra view set to 1.
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public final void onClick(View p1) {
                Context context = activity.getApplicationContext();
                activity.startActivityWithAnimation(new Intent(context, MYPSPolicy.class).putExtra("view", 1));
            }
        };
        UiUtils.setSpannableLinks(getApplicationContext(), termsView, terms, new String[]{policy}, new ClickableSpan[]{policySpan});

        EditText pwEditText = findViewById(R.id.password);
        // With state saving off, Android does not restore typed text into the fields when the
        // activity is recreated.
        pwEditText.setSaveEnabled(false);

        EditText emailEditText = findViewById(R.id.email);
        emailEditText.setSaveEnabled(false);

        Context context = getApplicationContext();
        // The e-mail is prefilled from the default shared preferences under user_email, or left
        // blank when that key is absent.
        emailEditText.setText(PreferenceManager.getDefaultSharedPreferences(context).getString("user_email", ""));

        passwordToggle = findViewById(R.id.password_toggle);
        passwordToggle.setOnClickListener(new ActionClickListener(this, 3, pwEditText));

        // The next button's listener receives both fields, so it reads the e-mail and the password
        // together.
        findViewById(R.id.next).setOnClickListener(new DetailsActionListener(this, emailEditText, pwEditText, 2));

        findViewById(R.id.register).setOnClickListener(new SearchClickListener(2, this));

        findViewById(R.id.forgot_password).setOnClickListener(new ClickHandler(8, this));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // When the toggle is selected at pause, performClick runs its listener as a tap would,
        // before the screen leaves the foreground.
        if (passwordToggle != null && passwordToggle.isSelected()) passwordToggle.performClick();
    }

}
