/*
 * Validates the registration form. If every check passes, it shows a progress dialog and sends the
 * registration through a new LicenseManager, with RegisterCallback handling the reply. Checks run
 * in order and stop at the first failure: both names, the mail and both passwords must be
 * non-empty, then the passwords must match, then pass the strength rule. Mismatch and strength
 * errors are set on both password fields, and the other errors only on the failing field.
 */
package com.renneza.module.myps.activity;

import android.view.View;
import android.widget.EditText;

import com.renneza.quatavo.android.R;
import com.renneza.module.myps.LicenseManager;

import ui.ProgressDialog;
import utils.InputUtils;

public final class RegisterClickListener implements View.OnClickListener {

    public final MYPSRegister activity;
    public final EditText firstName, lastName, mail, pass, passConfirm;

    public RegisterClickListener(MYPSRegister activity, EditText firstName, EditText lastName, EditText mail, EditText pass, EditText passConfirm) {
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.mail = mail;
        this.pass = pass;
        this.passConfirm = passConfirm;
    }

    @Override
    public final void onClick(final View view) {
        final MYPSRegister activity = this.activity;
        final EditText firstName = this.firstName;
        final EditText lastName = this.lastName;
        final EditText mail = this.mail;
        final EditText pass = this.pass;
        final EditText passConfirm = this.passConfirm;

        // Blocks registration while the button is disabled, which PolicyCheckedListener does
        // whenever the policy box is unchecked.
        if (!activity.findViewById(R.id.register).isEnabled())
            return;

        String firstNameStr = InputUtils.getText(firstName);
        if (firstNameStr.isEmpty()) {
            firstName.setError(activity.getString(R.string.myps_error_firstname));
            return;
        }

        String lastNameStr = InputUtils.getText(lastName);
        if (lastNameStr.isEmpty()) {
            lastName.setError(activity.getString(R.string.myps_error_lastname));
            return;
        }

        String mailStr = InputUtils.getText(mail);
        if (mailStr.isEmpty()) {
            mail.setError(activity.getString(R.string.myps_error_email));
            return;
        }

        String passStr = InputUtils.getText(pass);
        if (passStr.isEmpty()) {
            pass.setError(activity.getString(R.string.myps_error_pass));
            return;
        }

        String passConfirmStr = InputUtils.getText(passConfirm);
        if (passConfirmStr.isEmpty()) {
            passConfirm.setError(activity.getString(R.string.myps_error_pass));
            return;
        }

        // Equality is checked before strength, so a mismatched pair is reported as a mismatch even
        // if both passwords are weak.
        if (!passStr.equals(passConfirmStr)) {
            pass.setError(activity.getString(R.string.myps_error_pass_match));
            passConfirm.setError(activity.getString(R.string.myps_error_pass_match));
            return;
        }

        // Requires at least 8 characters with an ASCII digit, an uppercase letter and a lowercase
        // letter: "Secret12" passes, "secret12" lacks an uppercase letter and "Secret1" has only 7
        // characters.
        if (passStr.length() <= 7 || !passStr.matches(".*\\d.*") || !passStr.matches(".*[A-Z].*") || !passStr.matches(".*[a-z].*")) {
            pass.setError(activity.getString(R.string.myps_error_pass_syntax));
            passConfirm.setError(activity.getString(R.string.myps_error_pass_syntax));
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.myps_registering));
        progressDialog.show();

        LicenseManager licenseManager = new LicenseManager(activity);

        // The progress dialog is already showing when the request starts; RegisterCallback
        // receives it together with the manager, mail and password.
        RegisterCallback callback = new RegisterCallback(activity, progressDialog, licenseManager, mailStr, passStr);
        licenseManager.register(firstNameStr, lastNameStr, mailStr, mailStr, passStr, callback);
    }
}
