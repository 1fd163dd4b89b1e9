/*
 * Shows a list of license keys, numbering the rows from 1 and marking the row whose key matches
 * the stored license. The constructor reads the stored license once. Binding then compares each
 * item's key with it to choose the title text and whether the remove button shows. Remove clicks
 * pass the bound item to an AppClickHandler.
 */
package com.renneza.module.myps.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.AccountService;
import com.renneza.module.myps.R;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.applist.AppClickHandler;
import model.AccountInfo;
import model.LicenseKey;

public final class LicenseAdapter extends RecyclerView.f_2<RecyclerView.D_2> {

    public final Context context;
    public final AccountService accountManager;
    public final LayoutInflater inflater;
    public final ArrayList<LicenseKey> items;
    public final AdapterClickListener listener;

    /**
     * This is read once in the constructor, so a later change to the stored license is not seen
     * until a new adapter is built.
     */
    public final AccountInfo currentLicense;

    public LicenseAdapter(Context c, ArrayList<LicenseKey> items, AdapterClickListener listener) {
        this.accountManager = new AccountService(c);
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        this.items = items;
        this.listener = listener;

        AccountInfo pCurrentLicense = null;
        // If the storage lookup throws a NullPointerException, this stays null, so no row counts
        // as current and every row shows its remove button.
        try {
            pCurrentLicense = accountManager.storage.getLicense();
        } catch (NullPointerException ignored) {
        }
        currentLicense = pCurrentLicense;
    }

    @Override
    public final int a() {
        return items.size();
    }

    @Override
    public final void g(RecyclerView.D_2 holder, int position) {
        final ItemViewHolder groupHolder = (ItemViewHolder) holder;
        final LicenseKey item = items.get(position);

        // Rows are matched by key, not by name, so two entries with the same name are still told
        // apart.
        final boolean current = currentLicense != null && currentLicense.getKey().equals(item.getKey());

        // Positions start at zero, so position 0 shows "1." and position 4 shows "5.".
        groupHolder.indexText.setText(
                String.format(Locale.getDefault(), "%d.", position + 1));
        // For a current item named "Home", the title becomes "Home (" plus the current-license
        // string plus ")".
        groupHolder.titleText.setText(current ? item.getName() + " (" +
                context.getString(R.string.current_license) + ")" : item.getName());

        // GONE hides the current license's remove button and also frees its space in the row
        // layout.
        groupHolder.removeButton.setVisibility(current ? View.GONE : View.VISIBLE);
        // The listener is set on every bind because holders are reused for other positions, so it
        // must carry this position's item.
        groupHolder.removeButton.setOnClickListener(new AppClickHandler(this, 3, item));
    }

    @Override
    public final RecyclerView.D_2 h(ViewGroup parent, int viewType) {
        // Passing false keeps the inflater from attaching the view, leaving that to the
        // RecyclerView.
        return new ItemViewHolder(inflater.inflate(R.layout.view_license, parent, false));
    }

    public final static class ItemViewHolder extends RecyclerView.D_2 {
        public final TextView indexText;
        public final TextView titleText;
        public final AppCompatImageView removeButton;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.index);
            titleText = itemView.findViewById(R.id.title);
            removeButton = itemView.findViewById(R.id.remove);
        }

    }

}
