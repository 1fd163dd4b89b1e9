package app.permission.ui;

/* the licence entry type of cases 1 and 2, which no class in the tree defines
import appdata.AppInfo;
*/

import permission.apps.PermissionAppItem;

import java.util.Comparator;

/**
 * mode selects the ordering, and both arguments must be of that mode's type.
 */
public final class SortComparator implements Comparator {
    public final int mode;

    @Override
    public final int compare(Object object, Object object2) {
        switch (this.mode) {
            case 0:
                PermissionGroup.PermissionEntry permissionEntry1 = (PermissionGroup.PermissionEntry) object;
                PermissionGroup.PermissionEntry permissionEntry2 = (PermissionGroup.PermissionEntry) object2;
                // Descending by level, with the arguments swapped. Entries that are not granted
                // count as -1.
                return Integer.compare(permissionEntry2.isGranted() ? permissionEntry2.level.getLevel() : -1, permissionEntry1.isGranted() ? permissionEntry1.level.getLevel() : -1);
            case 1:
                /* licence-list orderings: their entry type and its only caller (FilteredLicenseCallback) are not in the build
                AppInfo firstApp = (AppInfo) object;
                AppInfo secondApp = (AppInfo) object2;
                // Highlighted apps ("a") come first, plain ones ("b") next and secondary ones
                // ("c") last. An app with both flags sorts as highlighted.
                return (firstApp.isHighlighted() ? "a" : firstApp.isSecondary() ? "c" : "b").compareToIgnoreCase(secondApp.isHighlighted() ? "a" : secondApp.isSecondary() ? "c" : "b");
                */
                return 0;
            case 2:
                /* licence-list orderings: their entry type and its only caller (FilteredLicenseCallback) are not in the build
                AppInfo firstApp2 = (AppInfo) object;
                AppInfo secondApp2 = (AppInfo) object2;
                // Newest first. Pinned apps count as Integer.MAX_VALUE, so they come ahead of any
                // smaller sort time.
                return Long.compare(secondApp2.isPinned() ? Integer.MAX_VALUE : secondApp2.getSortTime(), firstApp2.isPinned() ? Integer.MAX_VALUE : firstApp2.getSortTime());
                */
                return 0;
            default:
                PermissionAppItem permissionAppItem1 = (PermissionAppItem) object;
                PermissionAppItem permissionAppItem2 = (PermissionAppItem) object2;
                // Case-insensitive order by app name.
                return permissionAppItem1.appName.compareToIgnoreCase(permissionAppItem2.appName);
        }
    }

    public SortComparator(int i) {
        this.mode = i;
    }
}
