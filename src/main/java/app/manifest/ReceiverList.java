/*
 * Reads a package's broadcast receivers into a list of distinct names, in first-seen order, and a
 * set of the non-empty permissions that guard them. Each collection gets a space-joined string,
 * set only when it is non-empty. The match methods search that string by substring, and the
 * getters return empty text when it is absent. Exact lookups use the collections themselves, and
 * all state is filled in the constructor.
 */
package app.manifest;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class ReceiverList {
    public final ArrayList<String> receiverNames;
    public final HashSet<String> receiverPermissions;
    public String joinedReceivers;
    public String joinedReceiverPermissions;

    public ReceiverList(PackageInfo info) {
        this.receiverNames = new ArrayList<>();
        new HashSet<>();
        new HashSet<>();
        // This is a set, so a permission guarding several receivers is stored once; its joined
        // string follows hash order.
        this.receiverPermissions = new HashSet();
        if (info.receivers != null) {
            ActivityInfo[] receivers = info.receivers;

            for (int index = 0; index < receivers.length; ++index) {
                ActivityInfo receiver = receivers[index];
                // A receiver with a null or empty permission adds nothing here, so a package whose
                // receivers are all unguarded leaves joinedReceiverPermissions null.
                if (receiver.permission != null && !receiver.permission.isEmpty()) {
                    this.receiverPermissions.add(receiver.permission);
                }
                // The name is still recorded whether or not the receiver is guarded.
                if (!this.receiverNames.contains(receiver.name)) {
                    this.receiverNames.add(receiver.name);
                }
            }
        }

        if (!this.receiverNames.isEmpty()) {
            this.joinedReceivers = TextUtils.join(" ", this.receiverNames);
        }

        if (!this.receiverPermissions.isEmpty()) {
            this.joinedReceiverPermissions = TextUtils.join(" ", this.receiverPermissions);
        }
    }

    public final boolean hasReceiver(String name) {
        return this.receiverNames.contains(name);
    }

    public final boolean matchesReceiver(String text, boolean ignoreCase) {
        boolean result;
        if (this.joinedReceivers == null) {
            result = false;
        } else if (ignoreCase) {
            result = this.joinedReceivers.toLowerCase().contains(text.toLowerCase());
        } else {
            result = this.joinedReceivers.contains(text);
        }

        return result;
    }

    public final boolean matchesReceiverPermission(String text, boolean ignoreCase) {
        boolean result;
        // With permissions {P} and the text "p", the result is true only when ignoreCase is set;
        // both sides are lowercased in the default locale.
        if (this.joinedReceiverPermissions == null) {
            result = false;
        } else if (ignoreCase) {
            result = this.joinedReceiverPermissions.toLowerCase().contains(text.toLowerCase());
        } else {
            result = this.joinedReceiverPermissions.contains(text);
        }

        return result;
    }

    public final boolean hasReceiverPermission(String permission) {
        return this.receiverPermissions.contains(permission);
    }

    public final String getJoinedReceivers() {
        String joined;
        if (this.joinedReceivers == null) {
            joined = "";
        } else {
            joined = this.joinedReceivers;
        }

        return joined;
    }

    public final String getJoinedReceiverPermissions() {
        String joined;
        if (this.joinedReceiverPermissions == null) {
            joined = "";
        } else {
            joined = this.joinedReceiverPermissions;
        }

        return joined;
    }
}
