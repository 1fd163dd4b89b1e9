/*
 * Password screen for deleting the account. The delete button starts disabled and dimmed, the
 * checkbox title's click handler is given the checkbox, and both the clear and delete listeners
 * receive the password field.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.permission.ui.ActionClickListener;

import com.renneza.quatavo.utility.adapter.TargetCheckedListener;
import com.renneza.module.myps.R;

import ui.common.UiUtils.ToolbarHelper;

public class MYPSDelete extends BaseActivity {
    public static final int REQUEST_MODE = 0;

    public ImageView clearButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myps_authentication);

        ToolbarHelper.setToolbarTitle(this, getString(R.string.question_delete_account));

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.need_to_enter_password));

        EditText pwInput = findViewById(R.id.pw_input);
        clearButton = findViewById(R.id.clear_button);
        // Disabled and shown at 60% opacity from the start.
        findViewById(R.id.delete).setEnabled(false);
        findViewById(R.id.delete).setAlpha(0.6f);

        AppCompatCheckBox pwCheckbox = findViewById(R.id.checkbox);
        pwCheckbox.setOnCheckedChangeListener(new TargetCheckedListener(1, this));

        TextView checkboxTitle = findViewById(R.id.checkbox_title);
        checkboxTitle.setOnClickListener(new ClickHandler(1, pwCheckbox));

        clearButton.setOnClickListener(new permission.apps.ActionClickListener(this, 4, pwInput));

        findViewById(R.id.delete).setOnClickListener(new ActionClickListener(this, 2, pwInput));

    }

    @Override
    public final void onPause() {
        super.onPause();
        // When the clear button is selected at pause, performClick runs its listener as a tap
        // would, before the screen leaves the foreground.
        if (clearButton.isSelected()) clearButton.performClick();
    }
}
