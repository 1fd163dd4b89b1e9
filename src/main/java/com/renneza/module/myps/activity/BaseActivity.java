/*
 * Serves as the shared activity base: it colours the navigation bar and records itself in a weak
 * reference in onCreate. It routes back presses and the toolbar home button through
 * finishActivity, so closing uses the same fixed transition resources.
 */
package com.renneza.module.myps.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import com.renneza.quatavo.R;


public class BaseActivity extends AppCompatActivity {

    public WeakReference<Activity> activityRef;

    /**
     * Reports true only while the referenced activity exists and is not finishing. Before onCreate
     * sets activityRef, the null dereference is caught and the result is false.
     */
    public final boolean isActive() {
        try {
            Activity activity = activityRef.get();
            return activity != null && !activity.isFinishing();
        } catch (Throwable t) {
            return false;
        }
    }

    public final void finishActivity(boolean animation) {
        finish();
        if (animation) {
            // The transition runs only when requested, and only after finish, so it applies to the
            // closing activity.
            overridePendingTransition(2130771982, 2130771983);
        }
    }

    public final void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        // The transition must follow startActivity to affect the launch just made.
        overridePendingTransition(2130771984, 2130771985);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finishActivity(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure while setting the colour is ignored, so activity creation still
            // continues.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigationBar));
        } catch (Exception ignore) {
        }

        // The reference is set after super.onCreate, so isActive stays false until this point.
        activityRef = new WeakReference<>(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's home or up button closes the activity with the animation, just like back.
        if (item.getItemId() == android.R.id.home) {
            finishActivity(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
