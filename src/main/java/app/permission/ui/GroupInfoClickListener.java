package app.permission.ui;

import android.view.View;

import app.permission.PermissionCategory;
import app.permission.PermissionHelper;

/** The info button of a permission group in PermissionAppDetail (ActionClickListener2's mode 0). */
public final class GroupInfoClickListener implements View.OnClickListener {
    public final AppGroupAdapter adapter;
    public final PermissionGroup group;

    public GroupInfoClickListener(AppGroupAdapter adapter, PermissionGroup group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        final PermissionCategory category = group.category;
        String title = adapter.activity.getString(category.getReadableName());
        PermissionHelper.showPermissionDialog(adapter.activity, title, category.toString(), false, false, false, "", null);
    }
}
