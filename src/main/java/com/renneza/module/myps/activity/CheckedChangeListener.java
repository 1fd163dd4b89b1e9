/*
 * Reacts to a checkbox change on one of two screens, chosen by type. On the register screen it
 * enables the register button only while the box is checked. On the results list it adds or
 * removes EXPIRED in the adapter's exclusion list and runs a new filter pass.
 */
package com.renneza.module.myps.activity;

import android.widget.CompoundButton;

import java.util.ArrayList;

import com.renneza.quatavo.R;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final Object target;

    public CheckedChangeListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean z) {
        if (this.type != 0) {
            int n = MYPSRegister.DEFAULT_INT;
            MYPSRegister register = (MYPSRegister) this.target;
            register.findViewById(R.id.register).setEnabled(z);
            // An unchecked state keeps the button visible but dimmed to 60% opacity.
            register.findViewById(R.id.register).setAlpha(z ? 1.0f : 0.6f);
            return;
        }
        int n = MYPSMain.DEFAULT_INT;
        ResultAdapter resultAdapter = (ResultAdapter) this.target;
        if (z) {
            ArrayList<ResultAdapter.ExpiryFilter> excludedStates = resultAdapter.excludedStates;
            ResultAdapter.ExpiryFilter expiryFilter2 = ResultAdapter.ExpiryFilter.EXPIRED;
            // The contains check keeps EXPIRED in the list at most once, so the single remove
            // below clears it fully.
            if (!excludedStates.contains(expiryFilter2)) {
                resultAdapter.excludedStates.add(expiryFilter2);
            }
        } else {
            resultAdapter.excludedStates.remove(ResultAdapter.ExpiryFilter.EXPIRED);
        }
        ResultFilter resultFilter = new ResultFilter(resultAdapter);
        resultFilter.filter("");
    }
}
