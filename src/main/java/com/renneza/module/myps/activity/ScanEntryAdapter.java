/*
 * Lists found AppInfo keys for MYPSActivate, one row each. The title is the key; the detail line
 * joins the source name, active and maximum activations, and an expiry marker. Tapping a row
 * passes this adapter, code 4 and the entry to ActionClickListener2. Both date formats are fields,
 * so one pair of formatter instances serves every bind.
 */
package com.renneza.module.myps.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.R;

import app.permission.ui.ActionClickListener2;
import model.AppInfo;
import ui.common.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ScanEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final LayoutInflater inflater;
    public final ArrayList<AppInfo> entries;
    public final Context context;
    public final MYPSActivate listener;

    public final SimpleDateFormat displayFormat = new SimpleDateFormat("d/MMM/yyyy", Locale.getDefault());
    /**
     * Expiry strings must include milliseconds; a string without them fails to parse, and the row
     * then shows no date.
     */
    public final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

    public ScanEntryAdapter(Context context, ArrayList<AppInfo> entries, MYPSActivate listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScanEntryHolder(inflater.inflate(R.layout.myps_item_key, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        ScanEntryHolder holder = (ScanEntryHolder) holder_;
        final AppInfo entry = entries.get(position);

        // The date stays null when there is no expiry or parsing fails. The failure is only
        // printed, and binding continues.
        String date = null;
        if (entry.getExpiryDate() != null) {
            try {
                Date parsedDate = isoFormat.parse(entry.getExpiryDate());
                date = displayFormat.format(parsedDate);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        String name = entry.getKey();

        holder.titleText.setText(name);

        // Unlike ResultAdapter, the source is read with no null handling.
        String source = entry.getSource().getName();
        String activeCount = String.valueOf(entry.getActivations().size());
        String totalCount = String.valueOf(entry.getMaxActivations());

        String dateText;
        // Lifetime entries show a middle dot and infinity sign even when a date parsed. Entries
        // with no date add nothing. All others add a middle dot, an arrow and the formatted date.
        if (entry.isLifetime()) {
            dateText = " \u00b7 \u221e";
        } else if (date == null) {
            dateText = "";
        } else {
            dateText = " \u00b7 \u2192" + date;
        }

        // Example: source S with 2 of 5 activations and no date gives "S · (2/5)".
        String detailText = new StringBuilder().append(source).append(" \u00b7 (").append(activeCount)
                .append("/").append(totalCount).append(")").append(dateText).toString();
        holder.detailText.setText(detailText);

        // A new listener is set on each bind, so a recycled row always carries its current entry.
        holder.itemView.setOnClickListener(new ActionClickListener2(this, 4, entry));
        // The first row gets a 20dp top margin and the last a 20dp bottom margin; other edges get
        // 6dp. A single row gets 20dp on both.
        int margin = position == 0 ? 20 : 6;
        UiUtils.setMargins(holder.itemView, 0, UiUtils.dpToPx(context, margin), 0, UiUtils.dpToPx(context, position == entries.size() - 1 ? 20 : 6));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public static final class ScanEntryHolder extends RecyclerView.ViewHolder {
        public final TextView titleText, detailText;

        public ScanEntryHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.titleText);
            this.detailText = itemView.findViewById(R.id.detailText);
        }
    }
}
