/*
 * When a group's header is tapped, its expanded flag is toggled and the status icon rotates to 180
 * or 0 degrees. The card is then rebound at its current adapter position, so onBindViewHolder
 * shows or hides the expanded area from the new flag.
 */
package app.permission.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ExpandClickListener implements View.OnClickListener {

    public final AppGroupAdapter owner;
    public final PermissionGroup group;
    public final AppGroupAdapter.AppGroupViewHolder holder;
    public final RecyclerView.ViewHolder viewHolder;

    public ExpandClickListener(AppGroupAdapter owner, PermissionGroup group, AppGroupAdapter.AppGroupViewHolder holder,
                               RecyclerView.ViewHolder viewHolder) {
        this.owner = owner;
        this.group = group;
        this.holder = holder;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        group.expanded = !group.expanded;
        holder.statusIcon.animate().rotation(group.expanded ? 180 : 0);
        owner.notifyItemChanged(viewHolder.getAbsoluteAdapterPosition());
    }
}
