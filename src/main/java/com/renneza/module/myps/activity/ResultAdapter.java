/*
 * Shows licence entries (AppInfo) as cards in a RecyclerView, with a filterable view over the full
 * list. allEntries holds everything; filteredEntries is what gets bound, and ResultFilter replaces
 * it using excludedStates. The constructor counts expired entries once, so expiredCount does not
 * follow later filtering. Each card shows the key, source, days left, status and activation count,
 * and holds a nested list of activations through AccountListAdapter.
 */
package com.renneza.module.myps.activity;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.R;

import androidx.core.content.ContextCompat;
import app.permission.ui.PositionClickListener;
import model.AppInfo;
import ui.common.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public final MYPSMain activity;
    public final LayoutInflater inflater;
    /**
     * This is the caller's list itself, not a copy; ResultFilter reads it every time it runs.
     */
    public final ArrayList<AppInfo> allEntries;
    /**
     * Starts as an unfiltered copy, so disabled entries show until the filter first publishes.
     */
    public ArrayList<AppInfo> filteredEntries;

    /**
     * Counts enabled entries that have an expiry, are not lifetime, and either have negative
     * remaining days or fail to report them. Example: -1 days counts; 0 days does not.
     */
    public int expiredCount = 0;
    /**
     * ResultFilter keeps expired entries only when this list contains EXPIRED, so adding it brings
     * them back into view.
     */
    public final ArrayList<ExpiryFilter> excludedStates = new ArrayList<>();

    public ResultAdapter(MYPSMain activity, ArrayList<AppInfo> entries) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.allEntries = entries;
        this.filteredEntries = new ArrayList<>(entries);

        for (AppInfo appInfo : entries) {
            if (appInfo.isEnabled() && appInfo.hasExpiry() && !appInfo.isLifetime()) {
                try {
                    if (appInfo.getRemainingDays() >= 0) continue;
                } catch (Exception ignored) {
                }
                expiredCount++;
            }
        }
    }

    public enum ExpiryFilter {
        EXPIRED
    }

    @Override
    public int getItemCount() {
        // Returns 0 if reading the size throws, for example when filteredEntries is null.
        try {
            return filteredEntries.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(inflater.inflate(R.layout.myps_item_license, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
        ResultHolder holder = (ResultHolder) holder_;
        AppInfo appInfo = filteredEntries.get(position);
        // Matches entries for two specific product package names that have a 24-character key and
        // no activations. Such rows hide the duration, status and count views.
        boolean nullLicense =
            (appInfo.getProduct().getPackageName().equals("com.renneza.ishredder.mac") || appInfo.getProduct().getPackageName().equals("com.renneza.ishredder.windows"))
                && appInfo.getKey().length() == 24
                && appInfo.getActivations().size() == 0;

        // Row numbers are 1-based and follow the filtered order, not allEntries.
        holder.numberText.setText(String.format(activity.getString(R.string.myps_row_number), position + 1));

        // A null source throws here, and that is caught to hide the source row.
        try {
            holder.sourceText.setText(appInfo.getSource().getName());
            holder.sourceLayout.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            holder.sourceLayout.setVisibility(View.GONE);
        }

        holder.labelText.setText(activity.getString(R.string.myps_key_label));
        holder.permanentLayout.setVisibility(appInfo.isPermanent() ? View.VISIBLE : View.GONE);

        holder.nameText.setText(appInfo.getKey());
        // Unlimited or permanent entries hide the details block.
        holder.detailsLayout.setVisibility(appInfo.isUnlimited() || appInfo.isPermanent() ? View.GONE : View.VISIBLE);

        long duration = appInfo.getRemainingDays();
        // Negative days show "0", zero shows "<1", and any other value shows as is, so 5 becomes
        // "5".
        holder.durationText.setText(duration < 0 ? "0" : duration == 0 ? "<1" : duration + "");
        holder.durationLayout.setVisibility(nullLicense || appInfo.isLifetime() ? View.GONE : View.VISIBLE);

        int appCount = appInfo.getActivations().size();
        // The nested list gets a new layout manager and adapter on each bind. Clicks on it report
        // this row's position through PositionClickListener.
        if (appCount > 0) {
            holder.appsList.setItemAnimator(null);
            holder.appsList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            holder.appsList.setAdapter(new AccountListAdapter(activity, appInfo.getActivations(), new PositionClickListener(this, position, 1)));
        } else {
            // Clearing the adapter stops a recycled card from showing another entry's activations.
            holder.appsList.setAdapter(null);
        }

        // The first matching case wins: a nullLicense entry or a permanent one hides status, a
        // lifetime entry shows the lifetime text, and otherwise the expiry decides.
        if (nullLicense) {
            holder.statusLayout.setVisibility(View.GONE);
        } else if (appInfo.isPermanent()) {
            holder.statusLayout.setVisibility(View.GONE);
        } else if (appInfo.isLifetime()) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusText.setText(activity.getString(R.string.myps_lifetime));
            // The colour is set on every branch because a recycled view may still carry the red
            // used for expired rows.
            holder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.colorTint));
        } else {
            holder.statusLayout.setVisibility(View.VISIBLE);
            // Both formats are built on each bind. The parse format has no milliseconds, unlike
            // ScanEntryAdapter's.
            SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

            if (!appInfo.hasExpiry()) {
                holder.statusText.setText(activity.getString(R.string.myps_no_expiry));
                holder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.colorTint));
            } else
                try {
                    // Expects second precision in the default time zone; any failure to parse
                    // hides the status row.
                    long expiryTime = isoFormat.parse(appInfo.getExpiryDate()).getTime();
                    long currentTime = System.currentTimeMillis();

                    holder.statusText.setText(displayFormat.format(expiryTime));
                    holder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.colorTint));

                    // Once the expiry instant is reached, the formatted date is replaced with the
                    // expired text in red.
                    if (currentTime >= expiryTime) {
                        holder.statusText.setText(activity.getString(R.string.myps_expired));
                        holder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.accentRed));
                    }
                } catch (Exception ignored) {
                    holder.statusLayout.setVisibility(View.GONE);
                }
        }

        holder.countText.setVisibility(nullLicense ? View.GONE : View.VISIBLE);
        // Unlimited or permanent entries show only the activation count; other entries show the
        // count against getMaxActivations.
        if (appInfo.isUnlimited() || appInfo.isPermanent())
            holder.countText.setText(String.format(activity.getString(R.string.myps_activations), appInfo.getActivations().size()));
        else
            holder.countText.setText(String.format(activity.getString(R.string.myps_activations_of), appInfo.getActivations().size(), appInfo.getMaxActivations()));
        // The last filtered row has no divider and takes a 35dp bottom margin; other rows are
        // reset to 0, since holders are reused.
        holder.divider.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
        UiUtils.setMargins(holder.itemView, 0, 0, 0, position == getItemCount() - 1 ? UiUtils.dpToPx(activity, 35) : 0);
    }

    @Override
    public Filter getFilter() {
        return new ResultFilter(this);
    }

    public static final class ResultHolder extends RecyclerView.ViewHolder {
        public final TextView numberText, labelText, sourceText, durationText, statusText, nameText, countText;
        public final LinearLayout permanentLayout, sourceLayout, durationLayout, statusLayout, detailsLayout;
        public final RecyclerView appsList;
        public final View divider;

        /**
         * nameText is bound to R.id.titleText and countText to R.id.appCountText, so field names
         * and view ids differ.
         */
        public ResultHolder(View itemView) {
            super(itemView);
            this.numberText = itemView.findViewById(R.id.numberText);
            this.labelText = itemView.findViewById(R.id.labelText);
            this.permanentLayout = itemView.findViewById(R.id.permanentLayout);
            this.sourceText = itemView.findViewById(R.id.sourceText);
            this.sourceLayout = itemView.findViewById(R.id.sourceLayout);
            this.durationText = itemView.findViewById(R.id.durationText);
            this.durationLayout = itemView.findViewById(R.id.durationLayout);
            this.statusLayout = itemView.findViewById(R.id.statusLayout);
            this.statusText = itemView.findViewById(R.id.statusText);
            this.nameText = itemView.findViewById(R.id.titleText);
            this.detailsLayout = itemView.findViewById(R.id.detailsLayout);
            this.countText = itemView.findViewById(R.id.appCountText);
            this.appsList = itemView.findViewById(R.id.appsList);
            this.divider = itemView.findViewById(R.id.divider);
        }
    }
}
