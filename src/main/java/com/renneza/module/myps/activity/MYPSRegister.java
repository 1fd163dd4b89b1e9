/*
 * Sets up the registration form: name, email, password and confirmation fields, a terms checkbox
 * whose label links to the two policy pages, two show-password toggles and a register button. The
 * button starts disabled and dimmed, and the checkbox gets a checked-change listener built with
 * this activity. A click on the button goes to RegisterSubmitListener with all five fields.
 * onPause clicks any toggle that is still selected, so each one is flipped back.
 */
package com.renneza.module.myps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.renneza.quatavo.utility.adapter.CheckBoxClickListener;
import com.renneza.module.myps.R;

import app.textfield.ClickHandler;
import app.permission.ui.ActionClickListener;
import app.permission.ui.ActionClickListener2;
import ui.common.UiUtils;

public class MYPSRegister extends com.renneza.module.myps.activity.BaseActivity {
	public static final int DEFAULT_INT = 0;

	public ImageView passwordToggle;
	public ImageView confirmToggle;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypsregister);
		UiUtils.ToolbarHelper.setToolbarTitle(this, getString(R.string.register));

		//noinspection all
		EditText first = findViewById(R.id.first);
		// Saved state is turned off for all five fields, so their text, passwords included, isn't
		// restored after the activity is recreated.
		first.setSaveEnabled(false);
		//noinspection all
		EditText last = findViewById(R.id.last);
		last.setSaveEnabled(false);
		//noinspection all
		EditText email = findViewById(R.id.registerEmail);
		email.setSaveEnabled(false);
		//noinspection all
		EditText password = findViewById(R.id.mainPassword);
		password.setSaveEnabled(false);
		//noinspection all
		EditText retypePassword = findViewById(R.id.repeatPassword);
		retypePassword.setSaveEnabled(false);

		passwordToggle = findViewById(R.id.showPassword1);
		confirmToggle = findViewById(R.id.showPassword2);

		// Starts disabled at 60% opacity.
		findViewById(R.id.register).setEnabled(false);
		findViewById(R.id.register).setAlpha(.6f);
		findViewById(R.id.checkBoxFrame).setOnClickListener(new ClickHandler(10, this));
		AppCompatCheckBox checkBox = findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CheckedChangeListener(1, this));
		// The label gets a listener that holds the checkbox, in addition to the spannable links
		// set on it next.
		findViewById(R.id.checkBoxText).setOnClickListener(new CheckBoxClickListener(checkBox, 1));
		// The link strings are matched in order to the spans: the first opens the general policy
		// with view 0, and the second opens the account policy with view 1, which MYPSPolicy
		// checks for.
		UiUtils.setSpannableLinks(this, (TextView) findViewById(R.id.checkBoxText),
				getString(R.string.account_terms),
				new String[]{getString(R.string.privacy_policy), getString(R.string.my_ps_privacy_account)},
				new ClickableSpan[]{new ClickableSpan() {
					@Override
					public void onClick(@NonNull View view) {
						MYPSRegister.this.startActivityWithAnimation(new Intent(MYPSRegister.this,
								MYPSPolicy.class).putExtra("view", 0));
					}
				},
				new ClickableSpan() {
					@Override
					public void onClick(@NonNull View view) {
						MYPSRegister.this.startActivityWithAnimation(new Intent(MYPSRegister.this,
								MYPSPolicy.class).putExtra("view", 1));
					}
				}});

		// Each toggle's listener holds the password field it acts on; the two use different
		// listener classes and pass 4 and 5.
		passwordToggle.setOnClickListener(new app.permission.ui.ActionClickListener(this, 4, password));
		confirmToggle.setOnClickListener(new ActionClickListener2(this, 5, retypePassword));

		findViewById(R.id.register).setOnClickListener(new RegisterSubmitListener(this,
				first, last, email, password, retypePassword));
	}

	@Override
	public final void onPause() {
		super.onPause();

		// performClick runs the toggle's listener as a tap would, so each selected toggle is
		// flipped back before the screen leaves the foreground.
		if (passwordToggle.isSelected()) {
			passwordToggle.performClick();
		}

		if (confirmToggle.isSelected()) {
			confirmToggle.performClick();
		}
	}
}
