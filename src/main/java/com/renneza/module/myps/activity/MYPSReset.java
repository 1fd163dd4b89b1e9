/*
 * Shows the reset-password form, whose button passes the email field to an ActionClickListener
 * built with this activity and 5.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.renneza.module.myps.R;

import permission.apps.ActionClickListener;
import ui.common.UiUtils;

public class MYPSReset extends com.renneza.module.myps.activity.BaseActivity {
	public static final int DEFAULT_INT = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypsreset);
		UiUtils.ToolbarHelper.setToolbarTitle(this, getString(R.string.reset_password));

		EditText emailField = findViewById(R.id.resetEmail);

		findViewById(R.id.resetpassword).setOnClickListener(new ActionClickListener(this, 5, emailField));
	}
}
