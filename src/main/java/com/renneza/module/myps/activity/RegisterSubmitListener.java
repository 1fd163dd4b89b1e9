/*
 * Validates the registration form when submit is clicked and, if every field passes, shows a
 * progress dialog and starts registration through LicenseManager. Checks run in a fixed order:
 * first name, last name, email presence and format, password, confirmation, match, then strength.
 * The first failure sets its field error and stops, so later fields keep whatever error they
 * already had. The progress dialog, the manager, the email and the password are packed into
 * RegisterParams for the callback that ends the flow.
 */
package com.renneza.module.myps.activity;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.renneza.module.myps.LicenseManager;
import com.renneza.quatavo.R;

import ui.common.ProgressDialogBuilder;

public final class RegisterSubmitListener implements View.OnClickListener {
    public final MYPSRegister activity;
    public final EditText passwordField, confirmPasswordField, firstNameField, lastNameField, emailField;

    public RegisterSubmitListener(MYPSRegister activity, EditText firstNameField, EditText lastNameField, EditText emailField, EditText passwordField, EditText confirmPasswordField) {
        this.activity = activity;
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.confirmPasswordField = confirmPasswordField;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored while the register view is disabled, so no validation or request
        // runs.
        if (activity.findViewById(R.id.register).isEnabled()) {
            // Each value is trimmed, so input made only of spaces counts as empty.
            String firstName = firstNameField.getText().toString().trim();
            if (firstName.isEmpty()) {
                firstNameField.setError(activity.getString(R.string.myps_error_firstname));
            } else {
                firstNameField.setError(null);
                String lastName = lastNameField.getText().toString().trim();
                if (lastName.isEmpty()) {
                    lastNameField.setError(activity.getString(R.string.myps_error_lastname));
                } else {
                    lastNameField.setError(null);
                    String email = emailField.getText().toString().trim();
                    if (email.isEmpty()) {
                        emailField.setError(activity.getString(R.string.myps_error_email));
                    } else {
                        emailField.setError(null);
                        // The format is checked with the platform email pattern only after the
                        // emptiness check, so an empty field shows the missing-email message
                        // rather than the invalid one.
                        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            emailField.setError(activity.getString(R.string.myps_error_email_invalid));
                        } else {
                            emailField.setError(null);
                            String password = passwordField.getText().toString().trim();
                            if (password.isEmpty()) {
                                // The password hint is shown together with the error and is hidden
                                // again once this check passes.
                                activity.findViewById(R.id.passwordHint).setVisibility(View.VISIBLE);
                                passwordField.setError(activity.getString(R.string.myps_error_pass));
                            } else {
                                activity.findViewById(R.id.passwordHint).setVisibility(View.GONE);
                                passwordField.setError(null);
                                String confirmPassword = confirmPasswordField.getText().toString().trim();
                                if (confirmPassword.isEmpty()) {
                                    activity.findViewById(R.id.confirmHint).setVisibility(View.VISIBLE);
                                    confirmPasswordField.setError(activity.getString(R.string.myps_error_pass));
                                } else {
                                    activity.findViewById(R.id.confirmHint).setVisibility(View.GONE);
                                    confirmPasswordField.setError(null);
                                    // The comparison uses the trimmed values, so "Abc1!xyz " and
                                    // "Abc1!xyz" count as equal. A mismatch is reported before
                                    // strength is checked, so two different weak passwords show
                                    // only the mismatch error.
                                    if (!password.equals(confirmPassword)) {
                                        activity.findViewById(R.id.passwordHint).setVisibility(View.VISIBLE);
                                        activity.findViewById(R.id.confirmHint).setVisibility(View.VISIBLE);
                                        passwordField.setError(activity.getString(R.string.myps_error_pass_match));
                                        confirmPasswordField.setError(activity.getString(R.string.myps_error_pass_match));
                                    } else {
                                        activity.findViewById(R.id.passwordHint).setVisibility(View.GONE);
                                        activity.findViewById(R.id.confirmHint).setVisibility(View.GONE);
                                        passwordField.setError(null);
                                        confirmPasswordField.setError(null);
                                        // Password needs at least 8 characters with a digit, an upper and a lower case letter and a special character
                                        if (password.length() >= 8 && password.matches(".*\\d.*") && password.matches(".*[A-Z].*") && password.matches(".*[a-z].*") && password.matches(".*[^a-zA-Z0-9\\s].*")) {
                                            activity.findViewById(R.id.passwordHint).setVisibility(View.GONE);
                                            activity.findViewById(R.id.confirmHint).setVisibility(View.GONE);
                                            passwordField.setError(null);
                                            confirmPasswordField.setError(null);
                                            // The dialog is shown before the request and travels
                                            // in RegisterParams, so the callback, not this
                                            // listener, dismisses it.
                                            ProgressDialogBuilder progressDialog = new ProgressDialogBuilder(activity);
                                            progressDialog.setMessageText(activity.getString(R.string.myps_registering));
                                            progressDialog.showDialog();
                                            final AppCompatCheckBox gdpr = activity.findViewById(R.id.checkBox);
                                            LicenseManager lm = new LicenseManager(activity);
                                            // The checkbox state is read at submit time and passed
                                            // as a boolean. The same LicenseManager instance also
                                            // goes into RegisterParams along with the email and
                                            // password.
                                            lm.register(firstName, lastName, email, password, gdpr.isChecked(), new RegisterParams(activity, progressDialog, lm, email, password));
                                        } else {
                                            // A strength failure marks both fields, since by this
                                            // point they hold the same value.
                                            activity.findViewById(R.id.passwordHint).setVisibility(View.VISIBLE);
                                            activity.findViewById(R.id.confirmHint).setVisibility(View.VISIBLE);

                                            passwordField.setError(activity.getString(R.string.myps_error_pass_syntax));
                                            confirmPasswordField.setError(activity.getString(R.string.myps_error_pass_syntax));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
