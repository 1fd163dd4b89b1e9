/*
 * Reacts to a checkbox according to mode. Mode 0 treats target as a PolicyFragment and handles its
 * privacy box the way PolicyCheckedListener handles terms: it stores the state, then reports
 * terms-and-privacy to the callback and the EventBus. Any other mode treats target as a MYPSDelete
 * activity, enabling its delete view when checked and dimming it to 0.6 alpha when not.
 */
package com.renneza.quatavo.utility.adapter;

import android.widget.CompoundButton;

import app.util.BooleanHolder;

import com.renneza.quatavo.R;
import com.renneza.module.myps.activity.MYPSDelete;

import org.greenrobot.eventbus.EventBus;

public final class TargetCheckedListener implements CompoundButton.OnCheckedChangeListener {

	public final int mode;
	public final Object target;

	public TargetCheckedListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object target = this.target;
		switch (mode) {
			case 0:
				TabsPagerAdapter.PolicyFragment fragment = (TabsPagerAdapter.PolicyFragment) target;
				fragment.privacyChecked = isChecked;
				if (fragment.policyCallback != null)
					fragment.policyCallback.onPolicyChanged(fragment.termsChecked && isChecked);

				EventBus.getDefault().post(new BooleanHolder(fragment.termsChecked && fragment.privacyChecked));
			return;
			default:
				int REQUEST_MODE = MYPSDelete.REQUEST_MODE;
				MYPSDelete activity = (MYPSDelete) target;
				activity.findViewById(R.id.delete).setEnabled(isChecked);
				activity.findViewById(R.id.delete).setAlpha(isChecked ? 1 : 0.6f);
			return;
		}

	}
}
