/*
 * Routes a view click to one of several unrelated screen actions, chosen by the integer action
 * code given at construction. The owner and payload are stored untyped and cast inside onClick to
 * the types each code expects, so a listener must be built with a matching pair or the click fails
 * with a ClassCastException. The permission app list uses code 0 with its adapter and the tapped
 * item. Other codes serve account, key entry, password reset, dialog and folder picker screens.
 * Each instance holds only the three values it was given and shares no state with other listeners.
 */
package permission.apps;

import model.DeviceActivation;
import app.async.ExecutorUtils;
import app.dialog.MultiActionClickListener;
import app.scan2.Match;
import billing.BaseActivity;
import com.renneza.quatavo.activity.settings.SettingsProtection;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.renneza.module.myps.activity.AccountListAdapter;
import com.renneza.module.myps.activity.MYPSActivate;
import com.renneza.module.myps.activity.MYPSDelete;
import com.renneza.module.myps.activity.MYPSReset;
import com.renneza.module.myps.activity.ResetCallback;
import com.renneza.module.myps.LicenseManager;
import com.renneza.quatavo.R;

import dialog.DialogHolder;
import scan.FileUtils;
import storage.picker.AddDirectoryTask;
import storage.picker.FileListAdapter;
import ui.common.ProgressDialogBuilder;
import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed for the listener's lifetime, so one instance
     * always performs the same action.
     */
    public final int action;
    /**
     * The object whose fields or methods the branch uses, for example the adapter for code 0 or
     * the reset screen for code 5.
     */
    public final Object owner;
    /**
     * Extra data for the branch: the tapped item, an input field, a dialog listener or a folder,
     * depending on the action.
     */
    public final Object payload;

    public ActionClickListener(Object owner, int i, Object payload) {
        this.action = i;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        // Any action value other than 0 to 7 lands in the default branch, which expects a
        // FileListAdapter owner and a File payload.
        switch (this.action) {
            case 0:
                PermissionAppAdapter adapter = (PermissionAppAdapter) this.owner;
                // Code 0 passes the package name of the tapped app to the adapter's callback,
                // which decides how to show the app's details.
                adapter.callback.openAppDetails(((PermissionAppItem) this.payload).packageInfo.packageName);
                return;
            case 1:
                DetailsAdapter detailsAdapter = (DetailsAdapter) this.owner;
                BaseActivity baseActivity = detailsAdapter.home;
                // Code 1 does nothing when the adapter has no host activity. Otherwise it opens
                // the protection settings with the run_scan extra set to true.
                if (baseActivity != null) {
                    ((Match) this.payload).getMatchKey();
                    Intent intent = new Intent(baseActivity, SettingsProtection.class);
                    intent.putExtra("run_scan", true);
                    baseActivity.startActivityWithTransition(intent);
                    return;
                }
                return;
            case 2:
                AccountListAdapter accountListAdapter = (AccountListAdapter) this.owner;
                // Code 2 acts only if the clicked view is visible, since 0 is View.VISIBLE. The
                // dialog's confirm button gets a MultiActionClickListener with the same adapter
                // and device activation, and cancel has no listener.
                if (view.getVisibility() == 0) {
                    ProtectDialogBuilder protectDialogBuilder = new ProtectDialogBuilder(accountListAdapter.activity);
                    protectDialogBuilder.setHeaderText(accountListAdapter.activity.getString(R.string.myps_activation_delete));
                    protectDialogBuilder.setMessageText(String.format(accountListAdapter.activity.getString(R.string.myps_activation_delete_message), ((DeviceActivation) this.payload).getName()));
                    protectDialogBuilder.setDismissButton(accountListAdapter.activity.getString(R.string.myps_cancel), null);
                    protectDialogBuilder.setActionButton(accountListAdapter.activity.getString(R.string.myps_confirm), new MultiActionClickListener(accountListAdapter, 2, this.payload));
                    protectDialogBuilder.showDialog();
                    return;
                }
                return;
            case 3:
                int requestCode = MYPSActivate.REQUEST_MODE;
                MYPSActivate mYPSActivate = (MYPSActivate) this.owner;
                EditText editText = (EditText) this.payload;
                // Code 3 trims surrounding spaces, so a field holding only spaces counts as empty
                // and shows the error instead of being submitted.
                String trim = editText.getText().toString().trim();
                if (trim.isEmpty()) {
                    editText.setError(mYPSActivate.getString(R.string.myps_key_empty));
                    return;
                } else {
                    UiUtils.hideKeyboard(mYPSActivate);
                    mYPSActivate.submitKey(trim, true);
                    return;
                }
            case 4:
                MYPSDelete mYPSDelete = (MYPSDelete) this.owner;
                // Code 4 flips the button's selected state and then reads it back, so the icon and
                // the text mode both follow the new state: selected shows plain text, unselected
                // masks it.
                mYPSDelete.clearButton.setSelected(!mYPSDelete.clearButton.isSelected());
                mYPSDelete.clearButton.setImageResource(mYPSDelete.clearButton.isSelected() ? R.drawable.ic_baseline_visibility_off_24 : R.drawable.ic_baseline_visibility_24);
                if (mYPSDelete.clearButton.isSelected()) {
                    ((EditText) this.payload).setTransformationMethod(null);
                } else {
                    ((EditText) this.payload).setTransformationMethod(new PasswordTransformationMethod());
                }
                ((EditText) this.payload).setSelection(((EditText) this.payload).length());
                return;
            case 5:
                int requestMode = MYPSReset.DEFAULT_INT;
                MYPSReset mYPSReset = (MYPSReset) this.owner;
                EditText editText2 = (EditText) this.payload;
                String trim2 = editText2.getText().toString().trim();
                // Code 5 checks in two steps. An empty address gets one error text, and a
                // non-empty one that fails Android's email pattern gets another; for example
                // "user@" passes the first check and fails the second.
                if (trim2.isEmpty()) {
                    editText2.setError(mYPSReset.getString(R.string.myps_error_email));
                    return;
                }
                editText2.setError(null);
                if (!Patterns.EMAIL_ADDRESS.matcher(trim2).matches()) {
                    editText2.setError(mYPSReset.getString(R.string.myps_error_email_invalid));
                    return;
                } else {
                    // Only a valid address clears the error, shows a progress dialog and starts
                    // the reset request. The progress dialog is handed to ResetCallback together
                    // with the screen.
                    editText2.setError(null);
                    ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(mYPSReset);
                    progressDialogBuilder.setMessageText(mYPSReset.getString(R.string.myps_pass_sending));
                    progressDialogBuilder.showDialog();
                    new LicenseManager(mYPSReset).resetPassword(trim2, new ResetCallback(mYPSReset, progressDialogBuilder));
                    return;
                }
            case 6:
                DialogHolder dialogHolder = (DialogHolder) this.owner;
                DialogInterface.OnClickListener onClickListener = (DialogInterface.OnClickListener) this.payload;
                // Code 6 runs the optional listener first, with 0 as the button index, and
                // dismisses the dialog after it, so the listener still sees an open dialog. A null
                // listener or a null dialog is skipped.
                if (onClickListener != null) {
                    onClickListener.onClick(dialogHolder.dialog, 0);
                }
                Dialog dialog = dialogHolder.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
            default:
                FileListAdapter fileListAdapter = (FileListAdapter) this.owner;
                fileListAdapter.callback.fadeInHint();
                int i = ExecutorUtils.DEFAULT_KEY_ID;
                new ExecutorUtils.FixedPoolExecutor().execute(new AddDirectoryTask(fileListAdapter, (File) this.payload));
                return;
        }
    }
}
