/*
 * Binds groups of AppInfo entries into one row each for a RecyclerView owned by MYPSMain. The
 * adapter copies the groups into its own outer list once, in the constructor. Each bound row shows
 * the icon and name of the first entry's product and the group's size, formatted through a string
 * resource. A tap on the row goes to DetailsClickListener along with the group and the holder. The
 * first and last rows get extra top and bottom margins.
 */
package com.renneza.module.myps.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renneza.module.myps.R;

import model.AppInfo;
import ui.common.UiUtils;
import com.renneza.quatavo.utility.adapter.DetailsClickListener;

import java.util.ArrayList;
import java.util.Collection;

public final class AppGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final MYPSMain activity;
    public LayoutInflater inflater;
    public final ArrayList<ArrayList<AppInfo>> groups;

    public AppGroupAdapter(Context context, Collection<? extends ArrayList<AppInfo>> groups, MYPSMain activity) {
        this.context = context;
        this.activity = activity;
        // If LayoutInflater.from throws NullPointerException, the inflater is fetched from the
        // context's system service instead, so the field is set on either path.
        try {
            this.inflater = LayoutInflater.from(context);
        } catch (NullPointerException e) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Only the outer list is new; the inner lists are the caller's own, so the adapter sees
        // later changes to a group's contents but not groups added or removed afterwards.
        this.groups = new ArrayList<>(groups);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppGroupHolder(inflater.inflate(R.layout.myps_item_group, parent, false));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        AppGroupHolder holder = (AppGroupHolder) holder_;
        // Every group must hold at least one entry, because the icon and name come from element 0
        // and an empty group throws IndexOutOfBoundsException here.
        ArrayList<AppInfo> packages = groups.get(position);

        // Glide
        Glide.with(context).load(packages.get(0).getProduct().getIconUrl()).centerCrop().into(holder.iconView);

        // App Name
        holder.nameText.setText(packages.get(0).getProduct().getName());

        // Package Count
        holder.countText.setText(String.format(context.getString(R.string.myps_licenses_count), packages.size()));

        // A new listener is made on every bind, so a recycled holder never keeps the group from
        // its previous position.
        holder.clickArea.setOnClickListener(new DetailsClickListener(this, packages, holder, 1));
        // Margins are reset on every bind so recycled rows lose stale values. With 3 groups, row 0
        // gets a 10dp top margin, row 2 gets a 20dp bottom margin and row 1 gets none; a single
        // group gets both.
        UiUtils.setMargins(holder.itemView, 0, position == 0 ? UiUtils.dpToPx(context, 10) : 0, 0,
            position == groups.size() - 1 ? UiUtils.dpToPx(context, 20) : 0);
    }

    public static final class AppGroupHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameText, countText;
        public final LinearLayout clickArea;

        public AppGroupHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.iconView);
            this.nameText = itemView.findViewById(R.id.nameText);
            this.countText = itemView.findViewById(R.id.countText);
            this.clickArea = itemView.findViewById(R.id.clickArea);
        }
    }
}
