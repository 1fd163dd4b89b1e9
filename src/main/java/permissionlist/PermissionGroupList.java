/*
 * ArrayList of PermissionGroup items in which the adapter keeps its rows.
 */
package permissionlist;

import java.util.ArrayList;

public final class PermissionGroupList extends ArrayList<PermissionCategoryAdapter.PermissionGroup> { }
