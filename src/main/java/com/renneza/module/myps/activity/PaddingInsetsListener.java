package com.renneza.module.myps.activity;

import Q.P_2;
import Q.q_2;

import android.view.View;

/**
 * Each time insets are applied, sets the view's padding to a fixed base plus the system bar
 * insets. It returns the insets unchanged.
 */
public final class PaddingInsetsListener implements q_2 {

    public final int left, top, right, bottom;

    public PaddingInsetsListener(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final P_2 h(View view, P_2 insets) {
        int flag = TransitionActivity.DEFAULT_FLAG;
        // 7: status bars, navigation bars and caption bar
        final I.b_2 systemBars = insets.a.f(7);

        // Starting from the stored base values stops repeated passes from adding up. For example,
        // a top of 8 with a 24 bar gives 32 on every pass, not 56 on the second.
        view.setPadding(left + systemBars.a, top + systemBars.b, right + systemBars.c, bottom + systemBars.d);

        return insets;
    }

}
