/*
 * Reports the result of a password reset request on MYPSReset. Both paths dismiss the progress
 * dialog first; success then shows a request-sent dialog, and error shows a general error toast.
 */
package com.renneza.module.myps.activity;

import com.renneza.module.myps.R;

import callbacks.SuccessCallback;
import ui.common.ProgressDialogBuilder;
import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils;

public final class ResetCallback implements SuccessCallback {
	public final MYPSReset reset;
	public final ProgressDialogBuilder progress;

	public ResetCallback(final MYPSReset reset,
						 final ProgressDialogBuilder progress) {
		this.reset = reset;

		this.progress = progress;
	}

	@Override
	public final void onSuccess() {
		try {
			// A failing dismiss is swallowed so the dialog that follows still appears.
			progress.dismissDialog();
		} catch (Throwable ignored) {}

		new ProtectDialogBuilder(reset)
				.setHeaderText(reset.getString(R.string.request_sent))
				.setMessageText(reset.getString(R.string.request_sent_description))
				.setPositiveButton(reset.getString(R.string.ok), null)
				.showDialog();
	}

	@Override
	public final void onError(Throwable t) {
		try {
			// Swallowed here as well, so the error toast is always shown.
			progress.dismissDialog();
		} catch (Throwable ignored) {}

		UiUtils.ToastHelper.showToast(reset, reset.getString(R.string.general_error));
	}
}
