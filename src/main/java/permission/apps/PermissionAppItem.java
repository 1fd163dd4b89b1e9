/*
 * Holds one installed app with its display name, package data, system flag and permission risk
 * level, as listed and filtered by the permission app screens. Identity rests only on the package
 * name, so two items for the same package are equal whatever their name or risk.
 */
package permission.apps;

import android.content.pm.PackageInfo;

import app.permission.PermissionLevel;

import java.util.Objects;

public final class PermissionAppItem {
    public final boolean systemApp;
    public final String appName;
    public final PackageInfo packageInfo;
    public final PermissionLevel permissionRisk;

    public PermissionAppItem(final String appName, final PackageInfo packageInfo,
                      final boolean systemApp, final PermissionLevel permissionRisk) {
        // A null label falls back to the package name, so filtering and highlighting can lowercase
        // appName without a null check.
        this.appName = appName == null ? packageInfo.packageName : appName;
        this.packageInfo = packageInfo;
        this.systemApp = systemApp;
        this.permissionRisk = permissionRisk;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        // Compares package names only. hashCode uses the same field, so equal items share a hash
        // and HashSet or HashMap lookups stay consistent.
        final PermissionAppItem that = (PermissionAppItem) o;
        return Objects.equals(this.packageInfo.packageName, that.packageInfo.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.packageInfo.packageName);
    }

    @Override
    public String toString() {
        return "PermissionAppItem{" +
                "appName='" + this.appName + '\'' +
                ", packageName=" + this.packageInfo.packageName +
                ", isSystemApp=" + this.systemApp +
                ", permissionRisk=" + this.permissionRisk +
                '}';
    }
}
