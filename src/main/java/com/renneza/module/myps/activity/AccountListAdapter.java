/*
 * Backs a RecyclerView list of device activations, showing each row's 1-based position and name,
 * and marking the row whose user id matches the session's current activation. The current
 * activation is read once in the constructor, so rows compare against that snapshot until a new
 * adapter is built. Each row's remove button gets an ActionClickListener holding this adapter and
 * the row's item. RemoveCallback, given this adapter, removes entries from the same accounts list
 * and notifies the adapter.
 */
package com.renneza.module.myps.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.R;

import java.util.ArrayList;
import java.util.Locale;

import permission.apps.ActionClickListener;
import app.permission.ui.PositionClickListener;
import model.AccountInfo;
import model.DeviceActivation;

public final class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public final LicenseManager accountManager;
	public final MYPSMain activity;
	public final LayoutInflater inflater;
	public final PositionClickListener clickListener;
	/**
	 * Shared by reference with the caller and with RemoveCallback, which removes entries from it;
	 * the item count and positions come straight from it.
	 */
	public final ArrayList<DeviceActivation> accounts;

	public AccountInfo currentLicense;

	public AccountListAdapter(MYPSMain activity, ArrayList<DeviceActivation> accounts,
							  PositionClickListener clickListener) {
		this.accountManager = new LicenseManager(activity);

		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);

		this.accounts = accounts;
		this.clickListener = clickListener;

		try {
			// A missing session or activation throws NullPointerException, which is caught so
			// currentLicense stays null and no row is marked current.
			currentLicense = accountManager.session.getActivation();
		} catch (NullPointerException ex) {
			currentLicense = null;
		}
	}

	@Override
	public final int getItemCount() {
		return accounts.size();
	}

	@Override
	public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
		AccountListAdapter.ItemViewHolder itemHolder = (AccountListAdapter.ItemViewHolder) holder;
		final DeviceActivation item = accounts.get(index);

		// A row counts as current only when its user id equals the one in the snapshot taken at
		// construction; a null snapshot marks no row.
		final boolean currentAccount = currentLicense != null && currentLicense.getUserId()
				.equals(item.getUserId());

		// Positions are 0-based, so index 2 is shown as "3.".
		itemHolder.indexView.setText(String.format(Locale.getDefault(),
				"%d.", index + 1));

		String name = item.getName();
		if (currentAccount) {
			name += " (" + activity.getString(R.string.current_account) + ")";
		}

		itemHolder.nameView.setText(name);

		// The current account's remove button is hidden so it can't be removed here, but the
		// listener is still attached to every row, hidden or not.
		itemHolder.removeButton.setVisibility(currentAccount ? View.GONE : View.VISIBLE);
		itemHolder.removeButton.setOnClickListener(new ActionClickListener(this, 2, item));
	}

	@NonNull
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int index) {
		return new ItemViewHolder(inflater.inflate(R.layout.view_account_item,
				parent, false));
	}

	/**
	 * Looks up the index, name and remove views once per inflated row, so binding only has to set
	 * text, visibility and the listener.
	 */
	public final static class ItemViewHolder extends RecyclerView.ViewHolder {
		public final TextView indexView;
		public final TextView nameView;
		public final AppCompatImageView removeButton;

		public ItemViewHolder(View itemView) {
			super(itemView);

			this.indexView = itemView.findViewById(R.id.index);
			this.nameView = itemView.findViewById(R.id.name);
			this.removeButton = itemView.findViewById(R.id.removeButton);
		}
	}
}
