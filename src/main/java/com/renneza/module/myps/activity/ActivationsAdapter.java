/*
 * Shows a numbered list of activations, one row per device, each with a delete icon. The list is
 * the caller's own object, kept by reference. ActivationRemoveCallback removes entries from it
 * directly before notifying this adapter, so the count and bindings follow the live list. The
 * adapter owns the LicenseManager that delete requests go through.
 */
package com.renneza.module.myps.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.android.R;
import com.renneza.module.myps.LicenseManager;

import java.util.ArrayList;

import models.Activation;

public class ActivationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final LayoutInflater inflater;
    public final ArrayList<Activation> activations;
    /**
     * Called with a null view after each successful deletion, so the listener must not rely on its
     * argument.
     */
    public final View.OnClickListener clickListener;

    /**
     * Created once per adapter in the constructor; each delete confirmed from this list goes
     * through this instance.
     */
    public final LicenseManager manager;

    public ActivationsAdapter(final Context context, final ArrayList<Activation> activations, final View.OnClickListener clickListener) {
        this.manager = new LicenseManager(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.activations = activations;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the live list, which is already one shorter when ActivationRemoveCallback sends
        // its removal notifications.
        return activations.size();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ActivationViewHolder holder = (ActivationViewHolder) viewHolder;
        Activation activation = activations.get(position);

        // Rows are numbered from one: position 0 shows "1." and position 4 shows "5.". The
        // DefaultLocale lint is suppressed because the format call passes no Locale.
        holder.numberView.setText(String.format("%d.", position + 1));
        holder.deviceView.setText(activation.getDevice());
        // The position is captured at bind time; ActivationRemoveCallback looks up the row's
        // current index itself.
        holder.deleteView.setOnClickListener(new ActivationDeleteListener(this, activation, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActivationViewHolder(inflater.inflate(R.layout.myps_adapter_activations, parent, false), null);
    }

    public static class ActivationViewHolder extends RecyclerView.ViewHolder {

        public final TextView numberView, deviceView;
        public final AppCompatImageView deleteView;

        public ActivationViewHolder(View v, final ActivationRemoveCallback listener) {
            super(v);

            numberView = (TextView) v.findViewById(R.id.activationNr);
            deviceView = (TextView) v.findViewById(R.id.activationDevice);

            deleteView = (AppCompatImageView) v.findViewById(R.id.activationDelete);
        }
    }
}
