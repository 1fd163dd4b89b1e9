/*
 * Handles dialog button clicks in one DialogInterface.OnClickListener, chosen by the int action.
 * Action 0 builds a file picker dialog and gives its Add button a ScanArgs bundle built from the
 * objects this listener holds. Any other action checks the entered password and starts a login
 * through a LicenseManager. The five Object fields are cast differently per branch: for action 0,
 * dummy is an executor and secondDummy a FileMatch.Result; otherwise holder is the LicenseManager,
 * dummy the email and secondDummy the second login argument.
 */
package com.renneza.quatavo.utility.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renneza.quatavo.R;
import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.activity.LoginHandler;
import com.renneza.module.myps.activity.LoginResultCallback;

import app.async.ExecutorUtils;
import androidx.core.content.ContextCompat;
import app.dialog.ActionClickListener;
import app.dialog.DismissStateListener;
import app.dialog.EmptyStateButtonUpdater;
import app.dialog.MultiActionClickListener;
import app.dialog.StatefulDialogBuilder;
import storage.picker.FilePickerView;
import ui.common.ProgressDialogBuilder;
import app.scan2.FileMatch;
import app.util.AndroidUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;
    public final Object data;
    public final Object holder;
    public final Object dummy;
    public final Object secondDummy;

    public DialogClickListener(Object target, Object data, Object holder, Object dummy, Object secondDummy, int action) {
        this.action = action;
        this.target = target;
        this.data = data;
        this.holder = holder;
        this.dummy = dummy;
        this.secondDummy = secondDummy;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0: {
                DetailsAdapter.Owner owner = (DetailsAdapter.Owner) target;
                DetailsAdapter adapter = owner.adapter;
                ProgressDialogBuilder progressDialog = (ProgressDialogBuilder) data;
                DetailsAdapter.Item item = (DetailsAdapter.Item) holder;
                ExecutorUtils.FixedPoolExecutor listener = (ExecutorUtils.FixedPoolExecutor) dummy;
                FileMatch.Result result = (FileMatch.Result) secondDummy;

                final StatefulDialogBuilder dialog = new StatefulDialogBuilder(adapter.context);
                // dismissOnClick is cleared before any button is added; both button listeners
                // receive the dialog itself.
                dialog.dismissOnClick = false;

                // The frame is inflated with no parent and only joins the dialog through
                // container.addView. The LayoutParams casts below require the recycler and format
                // views to sit inside RelativeLayouts, or they throw a ClassCastException.
                final RelativeLayout viewFrame = (RelativeLayout) LayoutInflater.from(adapter.context).inflate(R.layout.fragment_file_chooser, null);
                // The frame and its header share the secondary background colour.
                viewFrame.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.background_secondary));
                viewFrame.findViewById(R.id.header).setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.background_secondary));
                viewFrame.findViewById(R.id.devicenStorage).setVisibility(View.GONE);
                viewFrame.findViewById(R.id.fileNavigator).setVisibility(View.GONE);
                int margin = AndroidUtils.dpToPx(adapter.context, 20.0);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewFrame.findViewById(R.id.recyclerView).getLayoutParams();
                // The list gets a fixed height of 100dp and 20dp padding on every side, and the
                // format view gets 5dp above and below.
                params1.height = AndroidUtils.dpToPx(adapter.context, 100.0);
                viewFrame.findViewById(R.id.recyclerView).setLayoutParams(params1);
                viewFrame.findViewById(R.id.recyclerView).setPadding(margin, margin, margin, margin);
                int margin2 = AndroidUtils.dpToPx(adapter.context, 5.0);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewFrame.findViewById(R.id.fileFormat).getLayoutParams();
                params2.setMargins(0, margin2, 0, margin2);
                viewFrame.findViewById(R.id.fileFormat).setLayoutParams(params2);
                viewFrame.findViewById(R.id.currentSelection).setPadding(0, 0, 0, 0);
                // The picker view becomes the dialog's state, and the EmptyStateButtonUpdater is
                // given the same dialog.
                dialog.state = new FilePickerView(adapter.context, viewFrame,
                        new EmptyStateButtonUpdater(dialog));

                // The add button stays disabled until a file is picked
                dialog.view.findViewById(R.id.negative_button).setEnabled(false);
                // The half alpha is the visual sign of the disabled state set on the line above.
                dialog.view.findViewById(R.id.negative_button).setAlpha(0.5f);
                dialog.setOnDismissListener(new DismissStateListener(dialog));

                dialog.container.addView(viewFrame);
                dialog.showTitleText(adapter.context.getString(R.string.file_picker_description));
                // The bundle is built once per click and handed to the Add button's
                // MultiActionClickListener with action 0.
                final ScanArgs scanArgs = new ScanArgs(owner, progressDialog, item, listener, result);
                // The Add label sits on the negative button, the one disabled above, and Cancel
                // sits on the positive button.
                dialog.addNegativeButtonText(adapter.context.getString(R.string.Add), new MultiActionClickListener(dialog, 0, scanArgs));
                dialog.addPositiveButton(adapter.context.getString(R.string.cancel), new ActionClickListener(0, dialog));
                dialog.showDialog();
                break;
            }
            default: {
                LoginHandler loginListener = (LoginHandler) target;
                EditText password = (EditText) data;

                // The password is trimmed first, so input of only spaces counts as empty, shows
                // the error and starts no login.
                String getPassword = password.getText().toString().trim();
                if (getPassword.isEmpty()) {
                    password.setError(loginListener.activity.getString(R.string.error_login_mypsid));
                } else {
                    password.setError(null);
                    // The progress dialog is stored in the activity's field, replacing any earlier
                    // one, and is shown before the login call.
                    loginListener.activity.progressDialog = new ProgressDialogBuilder(loginListener.activity);
                    loginListener.activity.progressDialog.setMessageText(loginListener.activity.getString(R.string.login_login));
                    loginListener.activity.progressDialog.showDialog();
                    // The callback gets the clicked dialog's DialogInterface along with the login
                    // handler.
                    LoginResultCallback callback = new LoginResultCallback(loginListener, dialogInterface);
                    LicenseManager licenseManager = (LicenseManager) holder;
                    String email = (String) dummy;
                    String ignoredArgument = (String) secondDummy;
                    // The arguments go in this order: email, secondDummy, the trimmed password,
                    // then the callback.
                    licenseManager.login(email,
                            ignoredArgument,
                            getPassword,
                            callback);
                }
                break;
            }
        }
    }
}
