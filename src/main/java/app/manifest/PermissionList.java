/*
 * Gathers the permission names a package declares and the ones it requests into one list without
 * duplicates. It then joins them with spaces, so callers can test for an exact name or for any
 * substring. All state is built once in the constructor.
 */
package app.manifest;

import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class PermissionList {
    public ArrayList<String> permissions = new ArrayList<>();
    public String joinedPermissions;

    public PermissionList(PackageInfo info) {
        if (info.permissions != null) {
            PermissionInfo[] declared = info.permissions;

            for (int index = 0; index < declared.length; ++index) {
                this.permissions.add(declared[index].name);
            }
        }

        // requestedPermissions may be null.
        try {
            // Arrays.asList throws NullPointerException on a null array; the empty catch swallows
            // it, which leaves only the declared names.
            this.permissions.addAll(Arrays.asList(info.requestedPermissions));
        } catch (NullPointerException e) {
        }

        if (!this.permissions.isEmpty()) {
            // The round trip through a HashSet drops a name that is both declared and requested,
            // but the list then follows hash order, not declaration order.
            this.permissions = new ArrayList<>(new HashSet<>(this.permissions));
        }

        if (!this.permissions.isEmpty()) {
            this.joinedPermissions = TextUtils.join(" ", this.permissions);
        }

    }

    public final boolean hasPermission(String name) {
        return this.permissions.contains(name);
    }

    public final boolean matchesPermission(String text, boolean ignoreCase) {
        boolean result;
        // Null means no names were found, so nothing matches, not even empty text.
        if (this.joinedPermissions == null) {
            result = false;
        } else if (ignoreCase) {
            result = this.joinedPermissions.toLowerCase().contains(text.toLowerCase());
        } else {
            result = this.joinedPermissions.contains(text);
        }

        return result;
    }

    @Override
    public final String toString() {
        return Arrays.toString(this.permissions.toArray());
    }
}
