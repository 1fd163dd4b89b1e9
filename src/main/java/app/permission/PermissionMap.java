/*
 * HashMap from permission name to PermissionHelper.PermissionEntry, giving the table a named type.
 */
package app.permission;

import java.util.HashMap;

public final class PermissionMap extends HashMap<String, PermissionHelper.PermissionEntry> {
}
