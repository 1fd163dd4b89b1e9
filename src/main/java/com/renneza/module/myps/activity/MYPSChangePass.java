/*
 * Builds a password-change screen with three text fields, an ImageView beside each and a change
 * button, and gives each ImageView and the button a listener bound to this activity and the
 * fields. onPause reads three public boolean flags and replays a click on each ImageView whose
 * flag is true, so that icon's listener runs again before the screen leaves the foreground.
 */
package com.renneza.module.myps.activity;

import ui.common.UiUtils;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.renneza.quatavo.android.R;

import listeners.ViewClickListener;

public class MYPSChangePass extends BaseActivity {

    /**
     * All three start false, so onPause performs no clicks until something sets a flag.
     */
    public boolean
            passCurrentShown = false,
            passNewShown = false,
            passConfirmShown = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_change_pass);

        UiUtils.ToolbarHelper.setToolbarTitle(this, getString(R.string.myps_pass_change));

        final EditText passCurrent = findViewById(R.id.passCurrent);
        final EditText passNew = findViewById(R.id.passNew);
        final EditText passConfirm = findViewById(R.id.passConfirm);

        final ImageView passCurrentView = findViewById(R.id.passCurrentView);
        final ImageView passNewView = findViewById(R.id.passNewView);
        final ImageView passConfirmView = findViewById(R.id.passConfirmView);

        passCurrentView.setOnClickListener(new ViewClickListener(this, passCurrentView, passCurrent, 2));
        passNewView.setOnClickListener(new ViewClickListener(this, passNewView, passNew, 5));
        passConfirmView.setOnClickListener(new ViewClickListener(this, passConfirmView, passConfirm, 6));

        // The button listener gets the three fields in current, new, confirm order.
        findViewById(R.id.change).setOnClickListener(new ChangeClickListener(this, passCurrent, passNew, passConfirm));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // performClick runs the ViewClickListener attached in onCreate, exactly as a tap would.
        if (passCurrentShown)
            findViewById(R.id.passCurrentView).performClick();
        if (passNewShown)
            findViewById(R.id.passNewView).performClick();
        if (passConfirmShown)
            findViewById(R.id.passConfirmView).performClick();
    }
}
