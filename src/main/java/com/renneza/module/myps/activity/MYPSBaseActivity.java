/*
 * Base activity for these screens that pairs finishing and starting with the module's custom
 * transitions. Back presses and the toolbar's home button both end in finishActivity(true).
 * openActivity starts an intent with the matching open animation.
 */
package com.renneza.module.myps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.d1_2;

import com.renneza.quatavo.android.R;

import java.lang.ref.WeakReference;

public class MYPSBaseActivity extends f.h_2 {

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; closing happens through finishActivity below.
        q.b();
        finishActivity(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while colouring the navigation bar is swallowed, so creation still
        // completes.
        try {
            getWindow().setNavigationBarColor(b0.a_2.b(this, R.color.colorPrimaryDark));
        } catch (Exception ignored) {
        }

        r.c_2<WeakReference<f.j_2>> delegates = f.j_2.l;
        // Allow vector drawables to be loaded from resources
        d1_2.a = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finishActivity(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void finishActivity(boolean anim) {
        // overridePendingTransition takes effect only when called right after finish or
        // startActivity, hence the order here and in openActivity.
        finish();
        if (anim)
            overridePendingTransition(R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);

    }

    public void openActivity(boolean anim, Intent intent) {
        startActivity(intent);
        if (anim)
            overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
    }
}
