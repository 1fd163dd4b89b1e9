/*
 * Orders PermissionGroup items case-insensitively by the readable-name string each category
 * resolves to through context. The raw Comparator casts both arguments, so any element that is not
 * a PermissionGroup throws ClassCastException.
 */
package permissionlist;

import com.renneza.quatavo.activity.security.permission.PermissionByCategory;

import java.util.Comparator;

public final class PermissionNameComparator implements Comparator {
    public final PermissionByCategory context;

    public PermissionNameComparator(PermissionByCategory context) {
        this.context = context;
    }

    @Override
    public final int compare(Object first, Object second) {
        String firstName = this.context.getString(((PermissionCategoryAdapter.PermissionGroup) first).permission.getReadableName());
        return firstName.compareToIgnoreCase(this.context.getString(((PermissionCategoryAdapter.PermissionGroup) second).permission.getReadableName()));
    }
}
