package textfield;

import android.view.View;

import app.permission.PermissionHelper;

import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;

/**
 * Kind 13 (app.textfield.ClickHandler's case 13 as a class of its own): the "permissions" button
 * of PermissionCategoryDetail shows the category's information sheet.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final PermissionCategoryDetail permissionCategoryDetail;

    public ButtonClickListener(int kind, PermissionCategoryDetail permissionCategoryDetail) {
        this.kind = kind;
        this.permissionCategoryDetail = permissionCategoryDetail;
    }

    @Override
    public void onClick(View view) {
        PermissionHelper.showPermissionDialog(permissionCategoryDetail, permissionCategoryDetail.getString(permissionCategoryDetail.category.getReadableName()), permissionCategoryDetail.category.toString(), false, false, false, "", null);
    }
}
