package permissionlist;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;

/** A category row of PermissionByCategory opens its detail screen (ActionClickListener2's mode 1). */
public final class CategoryClickListener implements View.OnClickListener {
    public final PermissionCategoryAdapter adapter;
    public final PermissionCategoryAdapter.PermissionGroup group;

    public CategoryClickListener(PermissionCategoryAdapter adapter, PermissionCategoryAdapter.PermissionGroup group) {
        this.adapter = adapter;
        this.group = group;
    }

    @Override
    public void onClick(View view) {
        adapter.category.startActivityWithTransition(new Intent(adapter.category, PermissionCategoryDetail.class).putExtra("category", group.permission));
    }
}
