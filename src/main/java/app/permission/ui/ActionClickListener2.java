/*
 * Carries out one of several unrelated click actions, picked by the mode number given at
 * construction. In each branch, target and data are cast to the types that mode expects, so a
 * caller must pair them correctly or the click throws ClassCastException. AppGroupAdapter uses
 * mode 0 for a group's info button. The other modes open a category detail screen, confirm
 * monitoring, open a URL, ask before a restore, toggle password masking, run a dialog action, or
 * forward the click.
 */
package app.permission.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.permission.PermissionCategory;
import app.permission.PermissionHelper;
import app.util.ItemInfo;

import model.AppInfo;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.renneza.quatavo.utility.adapter.RestoreDialogListener;
import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.module.myps.activity.ScanEntryAdapter;

import dialog.DialogHolder;

import permissionlist.PermissionCategoryAdapter;


import ui.common.ProtectDialogBuilder;

public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Selects the switch branch in onClick; any value outside 0 to 6 falls to the default branch,
     * which treats target as another listener.
     */
    public final int mode;
    public final Object target;
    public final Object data;

    public ActionClickListener2(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                AppGroupAdapter adapter = ((AppGroupAdapter) target);
                // The title is the category's readable-name string resource, while the category's
                // toString() is passed as the second argument; the remaining flags, empty string
                // and null are fixed for this path.
                final PermissionCategory category = ((PermissionGroup) data).category;
                String title = adapter.activity.getString(category.getReadableName());
                PermissionHelper.showPermissionDialog(adapter.activity, title, category.toString(), false, false, false, "", null);
                break;
            case 1:
                PermissionCategoryAdapter mAdapter = ((PermissionCategoryAdapter) target);
                PermissionCategoryAdapter.PermissionGroup group = (PermissionCategoryAdapter.PermissionGroup) data;
                // The adapter's category field serves as both the Intent's Context and the
                // activity that starts the transition; the detail screen receives group.permission
                // under the extra key "category".
                mAdapter.category.startActivityWithTransition(new Intent(mAdapter.category, PermissionCategoryDetail.class).putExtra("category", group.permission));
                break;
            case 2:
                ((DetailsAdapter) target).confirmMonitor((DetailsAdapter.Item) data);
                break;
            case 3:
                ((DetailsAdapter) target).openUrl(((ItemInfo) data).url);
                break;
            case 4:
                ScanEntryAdapter adapter2 = ((ScanEntryAdapter) target);
                ProtectDialogBuilder builder = new ProtectDialogBuilder(adapter2.context);
                builder.setHeaderText(adapter2.context.getString(R.string.scan_item_restore_header));
                builder.setMessageText(String.format(adapter2.context.getString(R.string.scan_item_restore_message), ((AppInfo) data).getName()));
                builder.setDismissButtonRes(android.R.string.cancel);
                builder.setActionButtonRes(R.string.button_restore, new RestoreDialogListener(adapter2, (AppInfo) data, 1));
                builder.showDialog();
                break;
            case 5:
                MYPSRegister context = (MYPSRegister) target;
                ImageView imageView = context.confirmToggle;
                // The selection is flipped first, so the icon and the masking below both read the
                // new state: selected shows plain text with the visibility icon, unselected masks
                // it; afterwards the cursor is moved to the end of the text.
                imageView.setSelected(!imageView.isSelected());
                imageView.setImageResource(imageView.isSelected() ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);
                if (context.confirmToggle.isSelected()) {
                    ((EditText) data).setTransformationMethod(null);
                } else {
                    ((EditText) data).setTransformationMethod(new PasswordTransformationMethod());
                }
                ((EditText) data).setSelection(((EditText) data).length());
                break;
            case 6:
                DialogHolder holder = (DialogHolder) target;
                DialogInterface.OnClickListener action = (DialogInterface.OnClickListener) data;
                if (action != null) {
                    // The action runs with which = 0 while the dialog is still open, and only then
                    // is the dialog dismissed; each call is skipped when its reference is null.
                    action.onClick(holder.dialog, 0);
                }
                if (holder.dialog != null) {
                    holder.dialog.dismiss();
                }
                break;
            default:
                View.OnClickListener listener = (View.OnClickListener) target;
                if (listener != null) {
                    // The forwarded click passes a null View, so the target listener must not
                    // depend on its argument.
                    listener.onClick(null);
                }
                break;
        }
    }
}
