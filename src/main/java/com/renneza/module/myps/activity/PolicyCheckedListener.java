/*
 * Enables the register button only while the policy box is checked and dims it to 60% opacity
 * otherwise. RegisterClickListener also refuses to run while the button is disabled.
 */
package com.renneza.module.myps.activity;

import android.widget.CompoundButton;

import com.renneza.quatavo.android.R;

public final class PolicyCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final MYPSRegister activity;

    public PolicyCheckedListener(final MYPSRegister activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        this.activity.findViewById(R.id.register).setEnabled(isChecked);
        this.activity.findViewById(R.id.register).setAlpha(isChecked ? 1.0f : 0.6f);
    }
}
