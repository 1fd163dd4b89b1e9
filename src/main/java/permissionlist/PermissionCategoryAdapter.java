/*
 * Shows one RecyclerView row per permission category, with how many of its permissions are granted
 * and denied. The constructor creates an empty PermissionGroup for each fixed category and sorts
 * them by displayed name. addPermissionUsage records permission names into the matching group's
 * sets, split by system versus non-system and by grant status. onBindViewHolder adds up only the
 * sources present in category.selectedSources, so the same data shows different totals when the
 * selection changes. addPermissionUsage calls no notify method, so new counts appear only when
 * rows are next bound.
 */
package permissionlist;

import app.permission.PermissionCategory;
import app.permission.ui.ActionClickListener2;
import app.util.AndroidUtils;
import app.util.EventSource;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.activity.security.permission.PermissionByCategory;
import com.renneza.quatavo.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

public final class PermissionCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sorted once in the constructor, and row positions index straight into it, so any reordering
     * needs the rows to be rebound.
     */
    public final PermissionGroupList groups;
    /**
     * Used for resource strings, the inflater and dp conversion, while category is read only for
     * its selectedSources on each bind.
     */
    public final PermissionByCategory context;
    public final LayoutInflater inflater;
    public final PermissionByCategory category;

    /**
     * Per-category record of permission names, with three sets for each source: every name seen,
     * those granted and those denied; binding reads only their sizes.
     */
    public static final class PermissionGroup {
        public final PermissionCategory permission;
        public final HashSet<String> nonSystemPermissions;
        public final HashSet<String> nonSystemGranted;
        public final HashSet<String> nonSystemDenied;
        public final HashSet<String> systemPermissions;
        public final HashSet<String> systemGranted;
        public final HashSet<String> systemDenied;

        public PermissionGroup(PermissionCategory permission) {
            this.nonSystemPermissions = new HashSet<>();
            this.nonSystemGranted = new HashSet<>();
            this.nonSystemDenied = new HashSet<>();
            this.systemPermissions = new HashSet<>();
            this.systemGranted = new HashSet<>();
            this.systemDenied = new HashSet<>();
            this.permission = permission;
        }

        /**
         * Groups are equal when their categories share an id, whatever their sets hold, which lets
         * addPermissionUsage find the list entry using a fresh, empty group as the key.
         */
        public final boolean equals(Object object) {
            if (this != object) {
                if (object == null || this.getClass() != object.getClass()) {
                    return false;
                }
                PermissionGroup other = (PermissionGroup)object;
                return this.permission.getId() == other.permission.getId();
            }
            return true;
        }

        /**
         * Hashes only the id so it agrees with equals.
         */
        public final int hashCode() {
            return Objects.hash(this.permission.getId());
        }

    }

    /**
     * Holds a row's child views, looked up once when onCreateViewHolder inflates the row and
     * reused on every later bind.
     */
    public static final class PermissionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView subtitle;
        public final LinearLayout container;
        public final View divider;

        public PermissionViewHolder(View view) {
            super(view);
            this.icon = (ImageView)view.findViewById(R.id.icon);
            this.title = (TextView)view.findViewById(R.id.weak_sheet_subtitle);
            this.subtitle = (TextView)view.findViewById(R.id.subtitle);
            this.container = (LinearLayout)view.findViewById(R.id.container);
            this.divider = (View)view.findViewById(R.id.divider);
        }
    }

    public PermissionCategoryAdapter(PermissionByCategory context, PermissionByCategory category) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.category = category;
        PermissionGroupList groups = new PermissionGroupList();
        groups.add(new PermissionGroup(PermissionCategory.ADMIN));
        groups.add(new PermissionGroup(PermissionCategory.ACTIVITY));
        groups.add(new PermissionGroup(PermissionCategory.CALENDAR));
        groups.add(new PermissionGroup(PermissionCategory.CAMERA));
        groups.add(new PermissionGroup(PermissionCategory.CONTACT));
        groups.add(new PermissionGroup(PermissionCategory.LOCATION));
        groups.add(new PermissionGroup(PermissionCategory.MICROPHONE));
        groups.add(new PermissionGroup(PermissionCategory.PHONE));
        groups.add(new PermissionGroup(PermissionCategory.MESSAGES));
        groups.add(new PermissionGroup(PermissionCategory.STORAGE));
        groups.add(new PermissionGroup(PermissionCategory.CALLLOGS));
        groups.add(new PermissionGroup(PermissionCategory.READ_NOTIFICATIONS));
        groups.add(new PermissionGroup(PermissionCategory.ACCESSIBILITY));
        // IGNORE_BATTERY gets a row only on API 23 and up; below that, usage reported for it finds
        // no group and is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            groups.add(new PermissionGroup(PermissionCategory.IGNORE_BATTERY));
        }
        this.groups = groups;
        // Sorting after all groups are added gives a case-insensitive order of the displayed
        // names, so the order follows the device language.
        Collections.sort(this.groups, new PermissionNameComparator(context));
    }

    @Override
    public final int getItemCount() {
        return this.groups.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int defaultMargin = 0;
        PermissionViewHolder permissionViewHolder = (PermissionViewHolder)holder;
        PermissionGroup group = (PermissionGroup)this.groups.get(position);
        permissionViewHolder.icon.setImageResource(group.permission.getIcon());
        permissionViewHolder.title.setText( this.context.getString(group.permission.getReadableName()));
        int total = 0;
        int granted = 0;
        int denied = 0;
        // Counts add across the selected sources: non-system with 3 names (2 granted, 1 denied)
        // plus system with 2 names (1 granted) gives 3 granted of 5 and 1 denied; with neither
        // source selected all three stay 0.
        if ( this.category.selectedSources.contains(EventSource.NonSystem)) {
            total = group.nonSystemPermissions.size();
            granted = group.nonSystemGranted.size();
            denied = group.nonSystemDenied.size();
        }
        if ( this.category.selectedSources.contains(EventSource.System)) {
            total += group.systemPermissions.size();
            granted += group.systemGranted.size();
            denied += group.systemDenied.size();
        }
        String description = String.format(this.context.getString(R.string.perm_category_granted_of), String.valueOf(granted), String.valueOf(total));
        permissionViewHolder.subtitle.setText(description);
        // The denied note is appended after a space only when something is denied, so rows with no
        // denials show just the granted text.
        if (denied > 0) {
            permissionViewHolder.subtitle.setText(permissionViewHolder.subtitle.getText().toString() + " " + String.format(this.context.getString(R.string.perm_category_denied), String.valueOf(denied)));
        }
        // A new listener is made on each bind so a click carries the group now at this position,
        // not the one from an earlier bind of a recycled view.
        ActionClickListener2 listener = new ActionClickListener2(this, 1, group);
        permissionViewHolder.container.setOnClickListener(listener);
        permissionViewHolder.itemView.setElevation(6.0f);
        // Background shape depends on whether the item is first, last, both or in between
        permissionViewHolder.itemView.setBackgroundResource(position == 0 && position == this.groups.size() - 1 ? R.drawable.bg_row_single : (position == this.groups.size() - 1 ? R.drawable.bg_row_bottom : (position == 0 ? R.drawable.bg_row_top : R.drawable.bg_row_middle)));
        // The last row hides its divider since no row follows it.
        permissionViewHolder.divider.setVisibility(position == this.groups.size() - 1 ? View.GONE : View.VISIBLE);
        // Side margins are 17dp; only the first row gets a 6dp top margin and only the last a 55dp
        // bottom margin, and rows in between get 0 on both.
        AndroidUtils.setMargins(permissionViewHolder.itemView, AndroidUtils.dpToPx(this.context, 17.0), position == 0 ? AndroidUtils.dpToPx(this.context, 6.0) : 0, AndroidUtils.dpToPx(this.context, 17.0), position == this.groups.size() - 1 ? AndroidUtils.dpToPx(this.context, 55.0) : defaultMargin);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while viewGroup
        // still supplies the layout params.
        return new PermissionViewHolder(this.inflater.inflate(R.layout.adapter_permission_category, viewGroup, false));
    }

    /**
     * Looks the group up by category id and ignores a category that has no row. Because the sets
     * hold names, reporting the same name again raises no count.
     */
    public final void addPermissionUsage(PermissionCategory permission, String name, boolean isSystem, Boolean granted) {
        PermissionGroup group = new PermissionGroup(permission);
        int index = this.groups.indexOf(group);
        if (index >= 0) {
            group = (PermissionGroup)this.groups.get(index);
            if (isSystem) {
                // A false grant status counts as denied; null (unknown) lands in neither granted nor
                // denied, only in the total.
                if (Boolean.FALSE.equals(granted)) {
                    group.systemDenied.add(name);
                } else if (Boolean.TRUE.equals(granted)) {
                    group.systemGranted.add(name);
                }
                group.systemPermissions.add(name);
            } else {
                if (Boolean.FALSE.equals(granted)) {
                    group.nonSystemDenied.add(name);
                } else if (Boolean.TRUE.equals(granted)) {
                    group.nonSystemGranted.add(name);
                }
                group.nonSystemPermissions.add(name);
            }
        }
    }

}
