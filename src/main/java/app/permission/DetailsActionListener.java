package app.permission;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.R;
import com.renneza.module.myps.activity.LoginHandler;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;

import ui.common.ProgressDialogBuilder;
import ui.common.UiUtils;

/**
 * Kind 0: the settings button of the permission sheet, which opens the settings screen of
 * permission first for package second.
 * Kind 1: the dismiss button of Home's never-scanned hint (owner the DetailsAdapter, first its item).
 * Kind 2: MYPSLogin's login button (owner the screen, first the e-mail field, second the password
 * field): checks both fields, then signs in.
 */
public final class DetailsActionListener implements View.OnClickListener {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public DetailsActionListener(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                PermissionHelper.openPermissionSettings((Context) owner, (String) first, (String) second);
                return;
            case 1:
                // The never-scanned hint's dismiss button: the row and its result go.
                ((DetailsAdapter) owner).removeItem((DetailsAdapter.Item) first, true);
                return;
            case 2: {
                MYPSLogin activity = (MYPSLogin) owner;
                EditText emailField = (EditText) first;
                EditText passwordField = (EditText) second;
                String email = emailField.getText().toString().trim();
                if (email.isEmpty()) {
                    emailField.setError(activity.getString(R.string.myps_error_email));
                    return;
                }
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailField.setError(activity.getString(R.string.myps_error_email_invalid));
                    return;
                }
                emailField.setError(null);
                String password = passwordField.getText().toString().trim();
                if (password.isEmpty()) {
                    passwordField.setError(activity.getString(R.string.myps_error_pass));
                    return;
                }
                passwordField.setError(null);
                UiUtils.hideKeyboard(activity);
                activity.progressDialog = new ProgressDialogBuilder(activity);
                activity.progressDialog.setMessageText(activity.getString(R.string.title_please_wait_dots));
                activity.progressDialog.showDialog();
                LicenseManager manager = new LicenseManager(activity);
                manager.login(email, password, UiUtils.getDeviceName(activity), new LoginHandler(activity, manager, email));
                return;
            }
            default:
        }
    }
}
