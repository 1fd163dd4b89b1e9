/*
 * Consumes every long click by returning true, so the view does no further long-press handling;
 * INSTANCE can be shared across views.
 */
package com.renneza.module.myps.activity;

import android.view.View;

public final class LongClickBlocker implements View.OnLongClickListener {

    public static final LongClickBlocker INSTANCE = new LongClickBlocker();

    public LongClickBlocker() {
    }

    @Override
    public final boolean onLongClick(final View view) {
        return true;
    }
}
