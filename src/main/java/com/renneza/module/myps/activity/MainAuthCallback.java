/*
 * Finishes an auth step for MYPSMain, treating success and error alike by calling proceed. When an
 * intent is set and delayed is true, it changes the progress message and posts a DelayedAction 1.5
 * seconds later. Otherwise it dismisses the progress dialog, opens the login screen and finishes
 * the main activity.
 */
package com.renneza.module.myps.activity;

import callbacks.SuccessCallback;
import android.content.Intent;
import android.os.Handler;

import com.renneza.module.myps.R;

import ui.common.ProgressDialogBuilder;

public final class MainAuthCallback implements SuccessCallback {

	public final MYPSMain main;
	public final Intent intent;
	public final boolean delayed;

	public final ProgressDialogBuilder progress;

	public MainAuthCallback(final MYPSMain main, final Intent intent,
							final boolean delayed,
							final ProgressDialogBuilder progress) {
		this.main = main;
		this.intent = intent;

		this.delayed = delayed;

		this.progress = progress;
	}

	@Override
	public final void onSuccess() {
		proceed();
	}

	@Override
	public final void onError(Throwable t) {
		proceed();
	}

	public final void proceed() {
		if (intent != null && delayed) {
			progress.setMessageText(main.getString(R.string.finish_setup));

			// The no-argument Handler binds to the current thread's looper, so this must run on a
			// thread that has one, such as the main thread.
			new Handler()
					.postDelayed(new DelayedAction(main, progress, intent, 2), 1500);
		} else {
			progress.dismissDialog();

			main.startActivity(new Intent(main, MYPSLogin.class));
			main.finishActivity(true);
		}
	}
}
