/*
 * Handles long clicks by reporting each one as consumed, so the view runs no default long-press
 * behavior such as a context menu; the type value changes nothing.
 */
package com.renneza.module.myps.activity;

import android.view.View;


public final class LongClickListener implements View.OnLongClickListener {
    public final int type;

    public LongClickListener(int type) {
        this.type = type;
    }

    // Consumes every long click without further action
    @Override
    public final boolean onLongClick(View view) {
        if (this.type != 0) {
            if (this.type != 1) {

            }
        } else {
            int n = MYPSPolicy.DEFAULT_INT;
        }
        return true;
    }
}
