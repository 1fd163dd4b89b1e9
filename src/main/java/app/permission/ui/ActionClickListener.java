/*
 * One click listener serves many screens. clickType picks the action, target is the object acted
 * on, and payload is the extra value; each case casts both to its own types, so a mismatch fails
 * with ClassCastException on click. The actions open permission settings, open an item URL, start
 * account deletion after checking the password, toggle password visibility, run a dialog button,
 * start a licence check, and remove a row from the filtered-apps or watched-mail list.
 */
package app.permission.ui;

import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import dialog.DialogHolder;

import app.breach.BreachListAdapter;
import app.permission.PermissionHelper;
import app.util.ItemInfo;
import app.watchlist.MatchRecord;

import billing.StatusRefreshTask;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityFilteredApps;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.activity.MYPSDelete;
import com.renneza.module.myps.activity.DeleteCallback;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSRegister;

import java.util.ArrayList;

import listeners.HomePanelClickListener;


import ui.common.ProgressDialogBuilder;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Any value not matched by cases 0 to 7 runs the mail-list removal.
     */
    public final int clickType;
    public final Object target;
    public final Object payload;

    /**
     * Arguments come in the order target, clickType, payload.
     */
    public ActionClickListener(Object target, int clickType, Object payload) {
        this.clickType = clickType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (clickType) {
            case 0:
                PermissionAdapter permissionAdapter = (PermissionAdapter) target;
                PermissionGroup.PermissionEntry permissionEntry = (PermissionGroup.PermissionEntry) payload;
                String str = permissionEntry.permission;
                String str2 = permissionAdapter.packageName;
                PermissionHelper.openPermissionSettings(permissionAdapter.activity, str, str2);
                return;
            case 1:
                DetailsAdapter detailsAdapter = (DetailsAdapter) target;
                detailsAdapter.openUrl(((ItemInfo) payload).url);
                return;
            case 2:
                MYPSDelete mypsDelete = (MYPSDelete) target;
                EditText editText = (EditText) payload;
                // Only acts while the delete view is enabled; otherwise the click reaches break
                // and is ignored.
                if (mypsDelete.findViewById(R.id.delete).isEnabled()) {
                    String trim = editText.getText().toString().trim();
                    // Blank or all-space input shows the error label and an inline error, and
                    // deletion is not started.
                    if (trim.isEmpty()) {
                        mypsDelete.findViewById(R.id.licenseError).setVisibility(View.VISIBLE);
                        editText.setError(mypsDelete.getString(R.string.myps_delete_password_verify));
                        return;
                    }
                    mypsDelete.findViewById(R.id.licenseError).setVisibility(View.GONE);
                    // The progress dialog is shown before the request and passed into
                    // DeleteCallback together with the screen.
                    ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(mypsDelete);
                    progressDialogBuilder.setMessageText(mypsDelete.getString(R.string.please_wait));
                    progressDialogBuilder.showDialog();
                    new LicenseManager(mypsDelete).deleteAccount(trim, new DeleteCallback(mypsDelete, progressDialogBuilder));
                    return;
                }
                break;
            case 3:
                MYPSLogin mYPSLogin = (MYPSLogin) target;
                ImageView imageView = mYPSLogin.passwordToggle;
                // isSelected is the state before the toggle. A previously selected toggle gets the
                // visibility icon; otherwise it gets visibility_off.
                boolean isSelected = mYPSLogin.passwordToggle.isSelected();
                imageView.setSelected(!isSelected);
                mYPSLogin.passwordToggle.setImageResource(isSelected ? R.drawable.ic_baseline_visibility_24 : R.drawable.ic_baseline_visibility_off_24);
                // Read again after toggling: selected removes the transformation so the text shows
                // plainly, and unselected masks it.
                boolean isSelected2 = mYPSLogin.passwordToggle.isSelected();
                EditText editText2 = (EditText) payload;
                if (isSelected2) {
                    editText2.setTransformationMethod(null);
                } else {
                    editText2.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Puts the cursor at the end of the text after the transformation changes.
                editText2.setSelection(editText2.length());
                return;
            case 4:
                // Same toggle as the previous case, for the register screen.
                MYPSRegister mYPSRegister = (MYPSRegister) target;
                ImageView imageView2 = mYPSRegister.passwordToggle;
                boolean isSelected3 = mYPSRegister.passwordToggle.isSelected();
                imageView2.setSelected(!isSelected3);
                mYPSRegister.passwordToggle.setImageResource(isSelected3 ? R.drawable.ic_baseline_visibility_24 : R.drawable.ic_baseline_visibility_off_24);
                boolean isSelected4 = mYPSRegister.passwordToggle.isSelected();
                EditText editText3 = (EditText) payload;
                if (isSelected4) {
                    editText3.setTransformationMethod(null);
                } else {
                    editText3.setTransformationMethod(new PasswordTransformationMethod());
                }
                editText3.setSelection(editText3.length());
                return;
            case 5:
                // The caller's listener runs with button index 0 before the dismiss, so it still
                // sees the dialog. A null listener just dismisses.
                DialogHolder dialogHolder = (DialogHolder) target;
                DialogInterface.OnClickListener onClickListener = (DialogInterface.OnClickListener) payload;
                if (onClickListener != null) {
                    onClickListener.onClick(dialogHolder.dialog, 0);
                }
                if (dialogHolder.dialog != null) {
                    dialogHolder.dialog.dismiss();
                    return;
                }
                return;
            case 6:
                DeviceStatus deviceStatus = (DeviceStatus) target;
                // StatusRefreshTask gets the device status and the panel listener from payload.
                LicenseManager.checkLicense(deviceStatus, true, false, true, new StatusRefreshTask(deviceStatus, (HomePanelClickListener) payload));
                return;
            case 7:
                ActivityFilteredApps.FilterListAdapter filterListAdapter = (ActivityFilteredApps.FilterListAdapter) target;
                MatchRecord matchRecord = (MatchRecord) payload;
                ArrayList arrayList = filterListAdapter.items;
                try {
                    // The record is found by equality. A record not in the list leaves everything
                    // unchanged, and the listener is not called.
                    int indexOf = arrayList.indexOf(matchRecord);
                    if (indexOf >= 0) {
                        arrayList.remove(indexOf);
                        filterListAdapter.notifyItemRangeRemoved(indexOf, 1);
                        // After a removal the neighbour rows are refreshed. Removing row 0
                        // refreshes rows 0 and 1. Removing the last row refreshes a range of two
                        // starting one row earlier: with 5 items, removing index 4 leaves size 4
                        // and refreshes from row 3.
                        if (indexOf == 0 && !arrayList.isEmpty()) {
                            filterListAdapter.notifyItemRangeChanged(0, 2);
                        } else if (indexOf > 0 && indexOf == arrayList.size()) {
                            filterListAdapter.notifyItemRangeChanged(Math.max(0, indexOf - 1), 2);
                        }
                        if (filterListAdapter.listener != null) {
                            filterListAdapter.listener.onItemRemoved(matchRecord);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (IndexOutOfBoundsException e) {
                    return;
                }
            default:
                BreachListAdapter breachListAdapter = (BreachListAdapter) target;
                ArrayList arrayList2 = breachListAdapter.mails;
                String str3 = (String) payload;
                // The index is taken before removal so the notification targets the row the mail
                // occupied. A mail that is not present gives -1, and nothing is saved or removed.
                int indexOf2 = arrayList2.indexOf(str3);
                if (arrayList2.remove(str3)) {
                    // The shortened list is saved under observed_mails only when a mail was
                    // actually removed.
                    breachListAdapter.storage.putStringList("observed_mails", arrayList2);
                    breachListAdapter.notifyItemRangeRemoved(indexOf2, 1);
                }
                // Redraws the new first or last row. Example: removing index 2 of 3 leaves size 2,
                // so row 1 changes.
                if (indexOf2 == 0 && !arrayList2.isEmpty()) {
                    breachListAdapter.notifyItemChanged(0);
                } else if (indexOf2 > 0 && indexOf2 == arrayList2.size()) {
                    breachListAdapter.notifyItemChanged(arrayList2.size() - 1);
                }
                arrayList2.size();
                // Called after every click in this case, even when mails remain or nothing was
                // removed.
                breachListAdapter.listener.onListCleared();
                return;
        }
    }
}
