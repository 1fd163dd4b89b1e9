/*
 * Validates the password-change form one field at a time and stops at the first failure, so each
 * tap shows at most one error.
 */
package com.renneza.module.myps.activity;

import android.view.View;
import android.widget.EditText;

import com.renneza.module.myps.R;

import ui.common.UiUtils;

/**
 * MYPSChangePass's button: checks the three fields as the registration does. The account API has
 * no password-change call, so a complete form ends in the account error message.
 */
public final class ChangeClickListener implements View.OnClickListener {
    public final MYPSChangePass activity;
    public final EditText current, password, confirm;

    public ChangeClickListener(MYPSChangePass activity, EditText current, EditText password, EditText confirm) {
        this.activity = activity;
        this.current = current;
        this.password = password;
        this.confirm = confirm;
    }

    @Override
    public void onClick(View view) {
        // Both new fields are trimmed before the checks, so leading or trailing spaces do not
        // count toward the rules or the match.
        String newPassword = password.getText().toString().trim();
        if (current.getText().toString().trim().isEmpty()) {
            current.setError(activity.getString(R.string.myps_error_pass));
        } else if (newPassword.length() < 8 || !newPassword.matches(".*\\d.*") || !newPassword.matches(".*[A-Z].*")
                || !newPassword.matches(".*[a-z].*") || !newPassword.matches(".*[^a-zA-Z0-9\\s].*")) {
            // Example: "Abcdef1!" passes, with eight characters, a digit, an uppercase letter, a
            // lowercase letter and a symbol. "abcdefg1!" fails because it has no uppercase letter.
            // Whitespace never counts as the symbol.
            password.setError(activity.getString(R.string.myps_error_pass_syntax));
        } else if (!newPassword.equals(confirm.getText().toString().trim())) {
            confirm.setError(activity.getString(R.string.myps_error_pass_match));
        } else {
            // No request is sent.
            UiUtils.ToastHelper.showToast(activity, activity.getString(R.string.myps_error));
        }
    }
}
