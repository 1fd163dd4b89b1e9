/*
 * Shows the permission entries of one group as rows inside an AppGroupAdapter card. The
 * constructor sorts the entries list in place with SortComparator mode 0, so the group's own list
 * is reordered too. Each bind styles the row from the entry's grant state and level. It also
 * attaches ActionClickListener to the action button and ItemClickListener to the info area.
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
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;

import java.util.ArrayList;
import java.util.Collections;

import app.color.ColorCompat;
import androidx.core.widget.ImageViewCompat;

public final class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    /**
     * This is the same list object as PermissionGroup.entries, not a copy, so sorting here and
     * changes made elsewhere affect both.
     */
    public final ArrayList<PermissionGroup.PermissionEntry> entries;
    public final Activity activity;
    public final String packageName;
    public final PositionClickListener listener;

    public PermissionAdapter(Activity context, String packageName, ArrayList<PermissionGroup.PermissionEntry> entries, PositionClickListener listener) {
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        this.entries = entries;
        this.packageName = packageName;
        this.listener = listener;
        Collections.sort(this.entries, new SortComparator(0));
    }

    public static final class PermissionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView titleView;
        public final TextView summaryView;
        public final ImageView actionButton;
        public final View dividerView;
        public final LinearLayout contentLayout;
        public final LinearLayout infoLayout;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.permissionIcon);
            titleView = itemView.findViewById(R.id.title);
            summaryView = itemView.findViewById(R.id.summary);
            actionButton = itemView.findViewById(R.id.action);
            ImageView infoButton = itemView.findViewById(R.id.infoButton);
            dividerView = itemView.findViewById(R.id.divider);
            contentLayout = itemView.findViewById(R.id.content);
            infoLayout = itemView.findViewById(R.id.infoLayout);
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.permission_item, parent, false);
        return new PermissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        PermissionViewHolder holder = (PermissionViewHolder) viewHolder;
        PermissionGroup.PermissionEntry entry = entries.get(position);
        holder.titleView.setText(entry.name);
        // isGranted treats a null grant as granted, so entries with an unknown state get no
        // strike-through here, just like granted ones.
        boolean toggle = entry.isGranted();
        if (toggle) {
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        } else {
            holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The battery-optimization permission shows no summary line; every other entry shows its
        // raw permission string under its name.
        if (entry.permission.equals("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")) {
            holder.summaryView.setVisibility(View.GONE);
        } else {
            holder.summaryView.setText(entry.permission);
            holder.summaryView.setVisibility(View.VISIBLE);
        }

        int icon;
        // A null grant state gets the uncertain icon before the level is looked at. Otherwise the
        // warning icon needs both a level of 1 or more and a grant. Example: granted false at
        // level 2 gives the good icon, a white tint and 0.5 alpha.
        if (entry.granted == null) {
            icon = R.drawable.ic_permission_uncertain;
        } else {
            icon = entry.level.getLevel() >= 1 && entry.isGranted() ? R.drawable.ic_permission_warning : R.drawable.ic_permission_good;
        }
        holder.iconView.setImageResource(icon);
        // The level color is used for granted entries and for those with a null grant; denied
        // entries are tinted white.
        int colorRes = entry.isGranted() ? entry.level.getColor() : android.R.color.white;
        ImageViewCompat.setImageTintList(holder.iconView, ColorStateList.valueOf(ColorCompat.getColor(activity, colorRes)));
        holder.actionButton.setOnClickListener(new ActionClickListener(this, 0, entry));
        holder.contentLayout.setAlpha(entry.isGranted() ? 1f : 0.5f);
        holder.infoLayout.setOnClickListener(new ItemClickListener(this, entry, position, 0));
        // The divider is hidden only on the last row, so no line appears below the list.
        holder.dividerView.setVisibility(position == entries.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }
}
