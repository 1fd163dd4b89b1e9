/*
 * Previews the nested files of an app match in a RecyclerView limited to six rows. The constructor
 * copies the given set into a list, onBindViewHolder fills the path and any MD5 and SHA-256
 * hashes, and the last shown row reports how many files are left out.
 */
package com.renneza.quatavo.utility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.scan2.AppMatch;

public final class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<AppMatch.NestedFile> items;
    public final LayoutInflater inflater;
    public final Context context;

    public PreviewAdapter(Context context, HashSet<AppMatch.NestedFile> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The copy's order follows the HashSet's iteration order, so which six files appear is not
        // fixed by insertion order.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        // At most six rows are shown; 9 items give 6 rows, and 4 items give 4.
        return Math.min(6, items.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder vh = (ItemViewHolder) holder;
        AppMatch.NestedFile item = items.get(position);
        String path = item.getPath();
        vh.titleText.setText(path);

        // A null or empty hash hides its whole row section, and every branch sets visibility
        // explicitly because holders are reused.
        if (item.getMd5() != null && !item.getMd5().isEmpty()) {
            vh.subtitleLayout.setVisibility(View.VISIBLE);

            String md5 = item.getMd5();
            vh.subtitleText.setText(md5);

        } else
            vh.subtitleLayout.setVisibility(View.GONE);

        if (item.getSha256() != null && !item.getSha256().isEmpty()) {
            vh.detailLayout.setVisibility(View.VISIBLE);

            String sha256 = item.getSha256();
            vh.detailText.setText(sha256);

        } else
            vh.detailLayout.setVisibility(View.GONE);

        // The last shown row tells how many items are not shown
        if (position == getItemCount() - 1) {
            // Only the last shown row can carry the count: with 9 items, row 5 shows 9 - 6 = 3
            // more, while with 4 items nothing is hidden and the count stays gone.
            if (items.size() > getItemCount()) {
                vh.moreLayout.setVisibility(View.VISIBLE);
                vh.moreText.setVisibility(View.VISIBLE);
                vh.moreText.setText(String.format(context.getString(R.string.more_items), String.valueOf(items.size() - getItemCount())));
            } else {
                vh.moreLayout.setVisibility(View.GONE);
                vh.moreText.setVisibility(View.GONE);
            }
        } else {
            vh.moreLayout.setVisibility(View.GONE);
            vh.moreText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.view_result, parent, false));
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView subtitleText;
        public final TextView detailText;
        public final RelativeLayout subtitleLayout;
        public final RelativeLayout detailLayout;
        public final View moreLayout;
        public final TextView moreText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text);

            subtitleText = itemView.findViewById(R.id.subText);
            detailText = itemView.findViewById(R.id.detailText);

            subtitleLayout = itemView.findViewById(R.id.subTextLayout);
            detailLayout = itemView.findViewById(R.id.detailLayout);

            moreLayout = itemView.findViewById(R.id.additionalLayout);
            moreText = itemView.findViewById(R.id.more);
        }
    }
}
