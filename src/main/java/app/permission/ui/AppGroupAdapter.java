/*
 * Binds one expandable card per permission group of a single app. The header shows the category
 * name and an icon tinted by the highest granted level; the expanded area holds a nested list of
 * that group's entries. The constructor fixes the row order once. Each bind builds a fresh
 * PermissionAdapter whose row clicks refresh this card through PositionClickListener, while
 * ExpandClickListener flips the group's expanded flag and asks for a rebind. Groups with no
 * granted entry are struck through, dimmed and shown with a disabled icon.
 */
package app.permission.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionCategory;
import app.permission.PermissionLevel;
import app.util.AndroidUtils;

import com.renneza.quatavo.R;

import app.color.ColorCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.Collections;

public final class AppGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    public final ArrayList<PermissionGroup> groups;
    public final Activity activity;
    public final String packageName;

    public AppGroupAdapter(Activity context, ArrayList<PermissionGroup> groups, String packageName) {
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        this.packageName = packageName;
        // Sorts the caller's list in place, highest granted level first. Collections.sort is
        // stable and the split below keeps that order within each part, so groups with a granted
        // entry come first, each part still ordered by level. Example: A granted at level 2, B
        // with every entry denied, C granted at level 1 gives A, C, B.
        Collections.sort(groups, new SortComparator2(0, this));

        ArrayList<PermissionGroup> activeGroups = new ArrayList<>();
        ArrayList<PermissionGroup> inactiveGroups = new ArrayList<>();
        for (PermissionGroup group : groups) {
            if (hasActiveEntry(group)) {
                activeGroups.add(group);
            } else {
                inactiveGroups.add(group);
            }
        }
        // A new list is stored, so later additions to the caller's list are not seen here,
        // although the sort above has already reordered it.
        this.groups = new ArrayList<>();
        this.groups.addAll(activeGroups);
        this.groups.addAll(inactiveGroups);
    }

    /**
     * Starts from PermissionLevel.NO and keeps an entry's level only if the entry counts as
     * granted (a null grant counts) and its level is strictly above the current maximum. Ties
     * therefore keep the first such entry, and a group without granted entries yields NO.
     */
    public static PermissionLevel findHighestLevel(PermissionGroup group) {
        PermissionLevel maxLevel = PermissionLevel.NO;
        for (PermissionGroup.PermissionEntry entry : group.entries) {
            if (entry.isGranted() && entry.level.getLevel() > maxLevel.getLevel()) {
                maxLevel = entry.level;
            }
        }
        return maxLevel;
    }

    /**
     * Returns true at the first entry that is granted or has a null grant state; an empty entry
     * list gives false.
     */
    public static boolean hasActiveEntry(PermissionGroup group) {
        for (PermissionGroup.PermissionEntry entry : group.entries) {
            if (entry.isGranted()) {
                return true;
            }
        }
        return false;
    }

    public static final class AppGroupViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView titleView;
        public final ImageView statusIcon;
        public final LinearLayout headerLayout;
        public final ImageView toggleIcon;
        public final LinearLayout contentLayout;
        public final LinearLayout expandLayout;
        public final RecyclerView entryList;
        public final ImageView detailButton;

        public AppGroupViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            statusIcon = itemView.findViewById(R.id.status);
            headerLayout = itemView.findViewById(R.id.header);
            toggleIcon = itemView.findViewById(R.id.toggleIcon);
            contentLayout = itemView.findViewById(R.id.content);
            expandLayout = itemView.findViewById(R.id.expandLayout);
            entryList = itemView.findViewById(R.id.entryList);
            detailButton = itemView.findViewById(R.id.infoButton);
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.app_permissions_item, parent, false);
        return new AppGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AppGroupViewHolder holder = (AppGroupViewHolder) viewHolder;
        PermissionGroup group = groups.get(position);
        boolean hasActiveEntries = hasActiveEntry(group);
        PermissionCategory category = group.category;
        holder.titleView.setText(activity.getString(category.getReadableName()));
        if (hasActiveEntry(group)) {
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        } else {
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        holder.iconView.setImageResource(category.getIcon());
        // Inactive groups get a white tint instead of a level color; either way the value is a
        // color resource id, resolved on the next line.
        int maxUsage = hasActiveEntries ? findHighestLevel(group).getColor() : android.R.color.white;
        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ColorCompat.getColor(activity, maxUsage)));
        final int statusRes = hasActiveEntry(group) ? R.drawable.ic_arrow_right : R.drawable.ic_disabled;

        holder.toggleIcon.setImageResource(statusRes);
        holder.expandLayout.setVisibility(group.expanded ? View.VISIBLE : View.GONE);

        // A new layout manager and adapter are set on every bind, and the PermissionAdapter
        // constructor re-sorts group.entries in place each time. A click inside the nested list
        // calls notifyItemChanged for this position, which rebinds the whole card.
        holder.entryList.setItemAnimator(null);
        holder.entryList.setLayoutManager(new LinearLayoutManager(activity));
        holder.entryList.setAdapter(new PermissionAdapter(activity, packageName, group.entries, new PositionClickListener(this, position, 0)));
        holder.detailButton.setOnClickListener(new ActionClickListener2(this, 0, group));
        holder.headerLayout.setOnClickListener(new ExpandClickListener(this, group, holder, viewHolder));
        holder.contentLayout.setAlpha(hasActiveEntries ? 1f : 0.6f);

        // The first card gets a 10 dp top margin and each later card -2 dp, so neighbouring cards
        // overlap slightly; the last card also gets a 55 dp bottom margin, and with a single group
        // the one card gets both.
        final int margin = AndroidUtils.dpToPx(activity, position == 0 ? 10.0 : -2.0);
        final int bottomMargin = position == groups.size() - 1 ? AndroidUtils.dpToPx(activity, 55.0) : 0;
        AndroidUtils.setMargins(holder.itemView, 0, margin, 0, bottomMargin);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
