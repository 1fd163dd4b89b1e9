/*
 * Updates an AccountListAdapter after a device activation has been removed. On success, the item
 * leaves the adapter's shared list, a toast is shown and the row removal is animated; the
 * adapter's click listener is called afterwards in either case. On error, only a toast is shown.
 */
package com.renneza.module.myps.activity;

import com.renneza.module.myps.R;

import java.util.ArrayList;

import callbacks.SuccessCallback;
import model.DeviceActivation;
import ui.common.UiUtils;

public final class RemoveCallback implements SuccessCallback {

	public final AccountListAdapter adapter;
	public final DeviceActivation item;

	public RemoveCallback(final AccountListAdapter adapter, final DeviceActivation item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onSuccess() {
		final ArrayList<DeviceActivation> accounts = adapter.accounts;

		// indexOf uses equals, so an item that is no longer in the list gives -1 and skips the UI
		// update.
		int index = accounts.indexOf(item);

		// Update UI.
		if (index >= 0) {
			adapter.accounts.remove(item);

			UiUtils.ToastHelper.showToast(adapter.activity,
					adapter.activity.getString(R.string.remove_success));

			// A range of one at the old index; this runs after the list removal, so the adapter's
			// count already matches.
			adapter.notifyItemRangeRemoved(index, 1);
		}

		System.out.println("Remove index3: " + index);

		// Called with a null view on every success, whether or not the item was found.
		adapter.clickListener.onClick(null);
	}

	@Override
	public final void onError(Throwable t) {
		UiUtils.ToastHelper.showToast(adapter.activity, adapter.activity.getString(R.string.general_error));
	}
}
