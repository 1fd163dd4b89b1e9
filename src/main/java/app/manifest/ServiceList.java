/*
 * Reads a package's services into a list of distinct names, in first-seen order, and a set of the
 * non-empty permissions protecting them. Each collection gets a space-joined string, set only when
 * it is non-empty. The has methods test exact membership, the match methods search the joined
 * string by substring, and the getters turn a missing string into empty text. Everything is
 * computed once in the constructor.
 */
package app.manifest;

import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class ServiceList {
    public final ArrayList<String> serviceNames;
    public final HashSet<String> servicePermissions;
    public String joinedServices;
    public String joinedServicePermissions;

    public ServiceList(PackageInfo info) {
        this.serviceNames = new ArrayList<>();
        new HashSet<>();
        new HashSet<>();
        // This is a set, so a permission shared by several services is kept once, and its joined
        // order follows hash order.
        this.servicePermissions = new HashSet<>();
        if (info.services != null) {
            ServiceInfo[] services = info.services;

            for (int index = 0; index < services.length; ++index) {
                ServiceInfo service = services[index];
                // An unprotected service, with a null or empty permission, adds nothing here but
                // still has its name recorded below.
                if (service.permission != null && !service.permission.isEmpty()) {
                    this.servicePermissions.add(service.permission);
                }

                if (!this.serviceNames.contains(service.name)) {
                    this.serviceNames.add(service.name);
                }
            }
        }

        if (!this.serviceNames.isEmpty()) {
            this.joinedServices = TextUtils.join(" ", this.serviceNames);
        }

        if (!this.servicePermissions.isEmpty()) {
            this.joinedServicePermissions = TextUtils.join(" ", this.servicePermissions);
        }

    }

    public final boolean hasService(String name) {
        return this.serviceNames.contains(name);
    }

    public final boolean matchesService(String text, boolean ignoreCase) {
        boolean result;
        // The names are joined with spaces, so text containing a space can match across two
        // neighbouring names. For example, "A b" matches the names a.A and b.B joined as "a.A
        // b.B".
        if (this.joinedServices == null) {
            result = false;
        } else if (ignoreCase) {
            result = this.joinedServices.toLowerCase().contains(text.toLowerCase());
        } else {
            result = this.joinedServices.contains(text);
        }

        return result;
    }

    public final boolean matchesServicePermission(String text, boolean ignoreCase) {

        boolean result;
        // Null here means no service declared a permission, so even empty text returns false,
        // while a non-null string matches empty text.
        if (this.joinedServicePermissions == null) {
            result = false;
        } else if (ignoreCase) {
            result = this.joinedServicePermissions.toLowerCase().contains(text.toLowerCase());
        } else {
            result = this.joinedServicePermissions.contains(text);
        }

        return result;
    }

    public final boolean hasServicePermission(String permission) {
        return this.servicePermissions.contains(permission);
    }

    public final String getJoinedServices() {
        String joined;
        if (this.joinedServices == null) {
            joined = "";
        } else {
            joined = this.joinedServices;
        }

        return joined;
    }

    public final String getJoinedServicePermissions() {
        String joined;
        if (this.joinedServicePermissions == null) {
            joined = "";
        } else {
            joined = this.joinedServicePermissions;
        }

        return joined;
    }

}
