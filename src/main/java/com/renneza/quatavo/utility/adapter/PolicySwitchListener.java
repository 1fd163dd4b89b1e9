/*
 * Stores the terms switch state on the fragment and, when a callback is set, reports whether both
 * the privacy and terms flags are now true.
 */
package com.renneza.quatavo.utility.adapter;

import android.widget.CompoundButton;

/**
 * Listener, der den Zustand des Switches an das Fragment weitergibt
 */
public final class PolicySwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final TabsPagerAdapter.PolicyFragment fragment;

    public PolicySwitchListener(TabsPagerAdapter.PolicyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.termsChecked = isChecked;
        // With no callback registered, only the stored flag changes.
        if (fragment.policyCallback != null)
            fragment.policyCallback.onPolicyChanged(fragment.privacyChecked && isChecked);
    }
}
