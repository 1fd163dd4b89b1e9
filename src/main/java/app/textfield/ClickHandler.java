/*
 * Handles clicks for several unrelated screens, choosing the action by the kind fixed at
 * construction and casting the stored object to that kind's owner type. Kinds 0, 1 and 5 return
 * without acting; the others open a bottom sheet, complete a worker future, start activities or
 * settings screens, refresh a permission list, show dialogs, or toggle a file picker's search
 * field. Kind and object must be paired correctly at construction, because a mismatch surfaces
 * only as a ClassCastException on the first click. Only kind 9 reads the clicked view, through its
 * tag.
 */
package app.textfield;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.renneza.quatavo.activity.security.permission.PermissionAppDetail;
import com.renneza.quatavo.activity.security.permission.PermissionByRisk;
import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
import com.renneza.quatavo.modules.scanner.scanner.ScanTask;
import com.renneza.quatavo.utility.view.MainButton;
import com.renneza.module.myps.activity.ActionClickListener;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.module.myps.activity.MYPSReset;
import com.renneza.quatavo.R;

import app.async.ExecutorUtils;
import app.permission.PermissionHelper;
import app.util.AndroidUtils;
import billing.BillingActivity;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import sheet.SheetButtonListener;
import sheet.SheetTrigger;
import storage.picker.FilePickerView;
import tasks.PostedRunnable;
import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils;

public final class ClickHandler implements View.OnClickListener {
    public final int $$id;
    public final Object $$self;

    public ClickHandler(int id, Object self) {
        this.$$id = id;
        this.$$self = self;
    }

    @Override
    public final void onClick(View v) {
        int i = 5 >> 1;
        // Any kind without its own case, including 2, 6 and 7, reaches the default branch and must
        // therefore carry a FilePickerView.
        switch (this.$$id) {
            case 0:
                /* copy of a material library branch that nothing here reaches
                final ClearTextEndIconDelegate clearTextDelegate = (ClearTextEndIconDelegate) this.$$self;
                EditText editText = clearTextDelegate.editText;
                // A delegate with no edit text attached ignores the click.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    // Refreshed after clearing so the icon reflects the now empty text.
                    clearTextDelegate.refreshIconState();
                    return;
                }
                return;
                */
                return;
            case 1:
                /* copy of a material library branch that nothing here reaches
                final PasswordToggleEndIconDelegate passwordDelegate = (PasswordToggleEndIconDelegate) this.$$self;
                TextView textView = passwordDelegate.passwordField;
                if (textView != null) {
                    // The cursor position is read before the transformation is swapped, because
                    // the swap can move the cursor; a negative value means no selection and is not
                    // restored.
                    int selection = textView.getSelectionEnd();
                    // Masked text becomes plain; any other transformation, including none, becomes
                    // masked.
                    if (passwordDelegate.passwordField != null && (passwordDelegate.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordDelegate.passwordField.setTransformationMethod(null);
                    } else {
                        passwordDelegate.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selection >= 0) {
                        passwordDelegate.passwordField.setSelection(selection);
                    }
                    passwordDelegate.refreshIconState();
                    return;
                }
                return;
                */
                return;
            case 3:
                SheetTrigger trigger = (SheetTrigger) this.$$self;
                trigger.getClass();
                // A new bottom sheet is built on every click, so each tap shows a fresh dialog
                // with its own button listener.
                com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(trigger.context, R.style.BottomSheetDialogTheme);
                bottomSheetDialog.setContentView(2131492974);
                // The lookup works only after setContentView has inflated the layout, and the cast
                // assumes that view is a MainButton.
                MainButton buttonView = (MainButton) bottomSheetDialog.findViewById(2131296806);
                buttonView.setMode(MainButton.Mode.Blue, true);
                buttonView.setText(trigger.context.getString(2131887046));
                // Padding is given in dp and converted with the trigger's context: 15 dp left and
                // right, 10 dp top and bottom.
                buttonView.setTextPadding(AndroidUtils.dpToPx(trigger.context, 15.0d), AndroidUtils.dpToPx(trigger.context, 10.0d), AndroidUtils.dpToPx(trigger.context, 15.0d), AndroidUtils.dpToPx(trigger.context, 10.0d));
                buttonView.setOnClickListener(new SheetButtonListener());
                bottomSheetDialog.show();
                return;
            case 4:
                // The licence check is done: CheckActivityWorker's work completes with success.
                ((CallbackToFutureAdapter.Completer<ListenableWorker.Result>) this.$$self).set(ListenableWorker.Result.success());
                return;
            case 5:
                /* copy of a material library branch that nothing here reaches
                final MaterialDatePicker materialDatePicker = (MaterialDatePicker) this.$$self;
                materialDatePicker.T0.setEnabled(materialDatePicker.a0().w());
                materialDatePicker.R0.toggle();
                // G0 alternates between 0 and 1 on each click.
                materialDatePicker.G0 = (materialDatePicker.G0 == 1) ? 0 : 1;
                materialDatePicker.e0(materialDatePicker.R0);
                materialDatePicker.d0();
                return;
                */
                return;
            case 8:
                MYPSLogin activity = (MYPSLogin) this.$$self;
                activity.getClass();
                // The reset screen is opened through the activity's own transition helper rather
                // than a plain startActivity.
                activity.startActivityWithAnimation(new Intent(activity.getApplicationContext(), MYPSReset.class));
                return;
            case 9:
                MYPSMain activity2 = (MYPSMain) this.$$self;
                activity2.getClass();
                // The tag is read as a Boolean: only true opens the subscriptions page, while a
                // null or false tag shows the delete confirmation dialog; a tag of another type
                // throws ClassCastException.
                Boolean tag = (Boolean) v.getTag();
                if (tag != null && tag) {
                    try {
                        // The app's package name is appended as a query parameter so the store
                        // page targets this app's subscriptions.
                        activity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?package=" + activity2.getPackageName())));
                    } catch (Exception e) {
                        // Any failure to launch, such as no app handling the view intent, becomes
                        // a toast instead of propagating out of the click.
                        UiUtils.ToastHelper.showToast(activity2, activity2.getString(2131886603));
                    }
                } else {
                    ProtectDialogBuilder protectDialogBuilder = new ProtectDialogBuilder(activity2);
                    protectDialogBuilder.setHeaderText(activity2.getString(R.string.myps_activation_delete));
                    protectDialogBuilder.setMessageText(activity2.getString(2131886577));
                    protectDialogBuilder.setDismissButton(activity2.getString(R.string.myps_cancel), null);
                    // Cancel has no listener and only dismisses; confirm runs ActionClickListener
                    // kind 2 on the activity, so its action happens only after the user agrees.
                    protectDialogBuilder.setActionButton(activity2.getString(R.string.myps_confirm), new ActionClickListener(2, activity2));
                    protectDialogBuilder.showDialog();
                    return;
                }
                return;
            case 10:
                MYPSRegister activity3 = (MYPSRegister) this.$$self;
                // Forwarding a click to the checkbox runs its own click handling as if it had been
                // tapped directly.
                activity3.findViewById(R.id.checkBox).performClick();
                return;
            case 11:
                PermissionAppDetail permissionAppDetail = (PermissionAppDetail) this.$$self;
                permissionAppDetail.getClass();
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // The package URI is built from the inspected app's package name, so the
                    // system details page shown is for that app.
                    intent.setData(Uri.fromParts("package", permissionAppDetail.packageInfo.packageName, null));
                    permissionAppDetail.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e2) {
                    // Devices with no activity for the details intent get a toast rather than a
                    // crash.
                    AndroidUtils.ToastHelper.showToast(permissionAppDetail, permissionAppDetail.getString(2131886308));
                    return;
                }
            case 12:
                PermissionByRisk permissionByRisk = (PermissionByRisk) this.$$self;
                // Passes false here, whereas the focus handler's empty-query collapse on this
                // screen passes true.
                permissionByRisk.refreshList(false);
                return;
            case 13:
                PermissionCategoryDetail permissionCategoryDetail = (PermissionCategoryDetail) this.$$self;
                // The category's readable-name resource becomes the title and its string form is
                // passed as the second text.
                PermissionHelper.showPermissionDialog(permissionCategoryDetail, permissionCategoryDetail.getString(permissionCategoryDetail.category.getReadableName()), permissionCategoryDetail.category.toString(), false, false, false, "", null);
                return;
            default:
                FilePickerView filePickerView = (FilePickerView) this.$$self;
                // Visibility 0 is View.VISIBLE: while the search field shows, a click only calls
                // hideKeyboard.
                if (filePickerView.searchField.getVisibility() == 0) {
                    filePickerView.hideKeyboard();
                } else if (filePickerView.searchField.getVisibility() != 0) {
                    ((InputMethodManager) filePickerView.context.getSystemService("input_method")).toggleSoftInput(1, 0);
                    // The path bar is hidden (8 is View.GONE) and the field is cleared before it
                    // is shown, so the search field never appears with an old query.
                    filePickerView.pathBar.setVisibility(8);
                    filePickerView.searchField.setText("");
                    filePickerView.searchField.setVisibility(0);
                    // Runnable kind 11 runs on the file picker 300 ms later, after the field has
                    // been made visible.
                    filePickerView.searchField.postDelayed(new PostedRunnable(11, filePickerView), 300);
                    return;
                } else {
                    return;
                }
        }
    }
}
