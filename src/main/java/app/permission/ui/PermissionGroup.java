/*
 * Holds one permission category of an app, its entries and a mutable expanded flag.
 * AppGroupAdapter reads the flag when binding and ExpandClickListener flips it, so the open or
 * closed state stays with the data rather than the recycled view.
 */
package app.permission.ui;

import app.permission.PermissionCategory;
import app.permission.PermissionLevel;

import java.util.ArrayList;
import java.util.Objects;

public final class PermissionGroup {

    public final PermissionCategory category;
    public final ArrayList<PermissionEntry> entries;
    public boolean expanded = false;

    public PermissionGroup(PermissionCategory category, ArrayList<PermissionEntry> entries) {
        this.category = category;
        this.entries = entries;
    }

    public static final class PermissionEntry {

        public final String name;
        public final String permission;
        public final PermissionLevel level;
        /**
         * Tri-state: true means granted, false denied, null unknown. It is the only mutable field
         * of an entry.
         */
        public Boolean granted;
        public final Boolean required;
        public final boolean flagged;

        public PermissionEntry(String name, String permission, PermissionLevel level, Boolean granted, Boolean required, boolean flagged) {
            this.name = name;
            this.permission = permission;
            this.level = level;
            this.granted = granted;
            this.required = required;
            this.flagged = flagged;
        }

        /**
         * Example: null gives true, TRUE gives true, FALSE gives false; the null check
         * short-circuits before unboxing.
         */
        public boolean isGranted() {
            return granted == null || granted;
        }

        /**
         * Equality uses permission only. Entries differing in name, level or grant state are
         * equal if permission matches; hashCode follows the same field.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            PermissionEntry entry = (PermissionEntry) obj;
            return Objects.equals(permission, entry.permission);
        }

        @Override
        public int hashCode() {
            return Objects.hash(permission);
        }
    }
}
