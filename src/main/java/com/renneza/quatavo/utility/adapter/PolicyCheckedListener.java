/*
 * Handles the terms checkbox of a PolicyFragment: it records the state on the fragment, then
 * reports whether terms and privacy are both checked, first to the optional callback and then as a
 * BooleanHolder on the default EventBus. Its privacy counterpart is TargetCheckedListener in mode
 * 0.
 */
package com.renneza.quatavo.utility.adapter;

import android.widget.CompoundButton;

import app.util.BooleanHolder;

import org.greenrobot.eventbus.EventBus;

public final class PolicyCheckedListener implements CompoundButton.OnCheckedChangeListener {

	public final TabsPagerAdapter.PolicyFragment fragment;

	public PolicyCheckedListener(TabsPagerAdapter.PolicyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.termsChecked = isChecked;
		if (fragment.policyCallback != null)
			fragment.policyCallback.onPolicyChanged(isChecked && fragment.privacyChecked);

		EventBus.getDefault().post(new BooleanHolder(fragment.termsChecked && fragment.privacyChecked));
	}
}
