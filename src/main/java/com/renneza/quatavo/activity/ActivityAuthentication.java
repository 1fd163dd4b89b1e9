/*
 * A four-digit PIN screen that creates, checks or removes a PIN kept in AppPreferences under the
 * key "Build", chosen by the intent's "auth_key" extra (0, 2 or 1). Key listeners and a text
 * watcher feed pinInput, and processPinInput mirrors its length into three rows of radio dots and
 * four digit views; once four digits are in, it compares them and schedules a follow-up runnable
 * through runDelayed. setState switches the screen between normal, green and red looks and sets
 * whether input is enabled. onResume and onPause call resetAuthentication, which clears the entry
 * and any half-finished PIN creation.
 */
package com.renneza.quatavo.activity;

import runnables.ResultRunnable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.R;

import billing.BillingActivity;

import listeners.DeleteKeyListener;
import listeners.PinKeyListener;
import listeners.PinTextWatcher;
import listeners.ResetClickListener;

import billing.AppPreferences;

/**
 * Widgets are public fields so the listener and runnable classes, which are handed this activity,
 * can reach them directly.
 */
public class ActivityAuthentication extends Activity {
    /**
     * Mode value for creating a new PIN, which is typed twice.
     */
    public static final int DEFAULT_MODE = 0;

    public RadioButton pinRadio1, pinRadio2, pinRadio3, pinRadio4;
    public RadioButton setupRadio1, setupRadio2, setupRadio3, setupRadio4;
    public RadioButton errorRadio1, errorRadio2, errorRadio3, errorRadio4;
    public TextView digitView1, digitView2, digitView3, digitView4;
    public TextView messageView, actionLabel;
    public EditText pinInput;
    public Vibrator vibrator;
    public AppPreferences preferenceStore;
    /**
     * First entry of a new PIN while creation waits for the confirming second entry; null means
     * the next full entry is the first one.
     */
    public String pendingPin = null;
    /**
     * Kept equal to pinInput's enabled state by setState.
     */
    public boolean inputEnabled = true;
    /**
     * Set only by the GREEN tone, so onPause skips its reset once a PIN step has succeeded.
     */
    public boolean skipReset = false;
    /**
     * Created with no Looper argument, so it posts to the thread that built the activity;
     * runDelayed keeps at most one posted action at a time.
     */
    public final Handler handler = new Handler();

    //region Launch
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.prompt_auth);
        // Any exception from tinting the navigation bar is swallowed so the rest of the setup
        // still runs.
        try {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.navigationBar));
        } catch (Exception ignored) {
        }
        preferenceStore = new AppPreferences(this);

        pinRadio1 = this.findViewById(R.id.pinRadio1);
        pinRadio2 = this.findViewById(R.id.pinRadio2);
        pinRadio3 = this.findViewById(R.id.pinRadio3);
        pinRadio4 = this.findViewById(R.id.pinRadio4);

        setupRadio1 = this.findViewById(R.id.setupRadio1);
        setupRadio2 = this.findViewById(R.id.setupRadio2);
        setupRadio3 = this.findViewById(R.id.setupRadio3);
        setupRadio4 = this.findViewById(R.id.setupRadio4);

        errorRadio1 = this.findViewById(R.id.errorRadio1);
        errorRadio2 = this.findViewById(R.id.errorRadio2);
        errorRadio3 = this.findViewById(R.id.errorRadio3);
        errorRadio4 = this.findViewById(R.id.errorRadio4);

        digitView1 = this.findViewById(R.id.digitView1);
        digitView2 = this.findViewById(R.id.digitView2);
        digitView3 = this.findViewById(R.id.digitView3);
        digitView4 = this.findViewById(R.id.digitView4);

        messageView = this.findViewById(R.id.messageView);
        this.pinInput = this.findViewById(R.id.pinInput);
        actionLabel = this.findViewById(R.id.actionLabel);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Numbers
        findViewById(R.id.zero1).setOnClickListener(new PinKeyListener(this, "0"));
        findViewById(R.id.one1).setOnClickListener(new PinKeyListener(this, "1"));
        findViewById(R.id.two1).setOnClickListener(new PinKeyListener(this, "2"));
        findViewById(R.id.three1).setOnClickListener(new PinKeyListener(this, "3"));
        findViewById(R.id.four1).setOnClickListener(new PinKeyListener(this, "4"));
        findViewById(R.id.five1).setOnClickListener(new PinKeyListener(this, "5"));
        findViewById(R.id.six1).setOnClickListener(new PinKeyListener(this, "6"));
        findViewById(R.id.seven1).setOnClickListener(new PinKeyListener(this, "7"));
        findViewById(R.id.eight1).setOnClickListener(new PinKeyListener(this, "8"));
        findViewById(R.id.nine1).setOnClickListener(new PinKeyListener(this, "9"));
        // The zeroZero1 key also types a single "0", the same as zero1.
        findViewById(R.id.zeroZero1).setOnClickListener(new PinKeyListener(this, "0"));

        // Input
        pinInput.addTextChangedListener(new PinTextWatcher(this));

        // Delete
        findViewById(R.id.deleteRadio).setOnClickListener(new DeleteKeyListener(this));

        actionLabel.setOnClickListener(new ResetClickListener(this));

        // These plan checks only pick the label and colour of drawerPlan and do not change PIN
        // handling.
        boolean premium = BillingActivity.isPaid(this);
        boolean lifetime = BillingActivity.isLifetimePlan(this);
        boolean gov = BillingActivity.isGovPlan(this);
        boolean business = BillingActivity.isBusinessPlan(this);

        // User Plan
        TextView drawerPlan = this.findViewById(R.id.drawerPlan);
        // Label order: FREE if not paid, else BUSINESS before LIFETIME before GOV, else PRO.
        drawerPlan.setText(premium ? (business ? "BUSINESS" : (lifetime ? "LIFETIME" : (gov ? "GOV" : "PRO"))) : "FREE");
        // Colour order is business, then gov, then good; a paid lifetime-only plan gets good and
        // an unpaid one gets prompt3.
        drawerPlan.setTextColor(ContextCompat.getColor(this, premium ? (business ? R.color.deepdark : (gov ? R.color.inactive : R.color.good)) : R.color.prompt3));
    }
    //endregion

    public static void processPinInput(ActivityAuthentication activity) {
        // Called with the activity passed in rather than as an instance method, so callers holding
        // a reference can use it.
        int inputLength = activity.pinInput.length();

        // All three rows are checked together, so whichever row setState has made visible shows
        // the same progress.
        activity.pinRadio1.setChecked(inputLength >= 1);
        activity.pinRadio2.setChecked(inputLength >= 2);
        activity.pinRadio3.setChecked(inputLength >= 3);
        activity.pinRadio4.setChecked(inputLength >= 4);

        activity.errorRadio1.setChecked(inputLength >= 1);
        activity.errorRadio2.setChecked(inputLength >= 2);
        activity.errorRadio3.setChecked(inputLength >= 3);
        activity.errorRadio4.setChecked(inputLength >= 4);

        activity.setupRadio1.setChecked(inputLength >= 1);
        activity.setupRadio2.setChecked(inputLength >= 2);
        activity.setupRadio3.setChecked(inputLength >= 3);
        activity.setupRadio4.setChecked(inputLength >= 4);

        // Digit n shows character n-1 once the length reaches n; for input "37", views 1 and 2
        // show "3" and "7" and views 3 and 4 are blank.
        activity.digitView1.setText(inputLength >= 1 ? String.valueOf(activity.pinInput.getText().charAt(0)) : "");
        activity.digitView2.setText(inputLength >= 2 ? String.valueOf(activity.pinInput.getText().charAt(1)) : "");
        activity.digitView3.setText(inputLength >= 3 ? String.valueOf(activity.pinInput.getText().charAt(2)) : "");
        activity.digitView4.setText(inputLength >= 4 ? String.valueOf(activity.pinInput.getText().charAt(3)) : "");

        // Nothing is compared until all four digits are entered.
        if (activity.pinInput.length() < 4) return;

        // A missing extra gives -1 and falls to the default branch.
        switch (activity.getIntent().getIntExtra("auth_key", -1)) {
            case DEFAULT_MODE: {
                if (activity.pendingPin == null) {
                    // First entry: store it and after 100 ms run NormalStatusRunnable, before the
                    // second entry is made.
                    activity.pendingPin = activity.pinInput.getText().toString();
                    activity.runDelayed(new NormalStatusRunnable(activity), 100);
                } else if (activity.pendingPin.equals(activity.pinInput.getText().toString())) {
                    // Both entries match, so the PIN is saved, shown green, and ResultRunnable
                    // gets code 3 after 400 ms.
                    activity.preferenceStore.putString("Build", activity.pendingPin);
                    activity.setState(false, Tone.GREEN, activity.getString(R.string.auth_state_pin_saved));
                    activity.runDelayed(new ResultRunnable(3, activity), 400);
                } else {
                    // On a mismatch the first entry is dropped, so creation starts again from the
                    // first entry.
                    activity.pendingPin = null;
                    activity.setState(false, Tone.RED, activity.getString(R.string.auth_state_pin_invalid));
                    activity.runDelayed(new NormalStatusFinishRunnable(activity), 650);
                }
                break;
            }

            case 2: {
                // If no PIN is stored, getString returns null and equals(null) is false, so any
                // entry takes the red branch.
                if (activity.pinInput.getText().toString().equals(activity.preferenceStore.preferences.getString("Build", null))) {
                    activity.setState(false, Tone.GREEN, activity.getString(R.string.auth_state_pin_welcome));
                    activity.runDelayed(new ResultRunnable(4, activity), 400);
                } else {
                    activity.setState(false, Tone.RED, activity.getString(R.string.auth_state_pin_invalid));
                    activity.runDelayed(new RedStatusFinishRunnable(activity), 400);
                }
                break;
            }

            case 1: {
                if (activity.pinInput.getText().toString().equals(activity.preferenceStore.preferences.getString("Build", null))) {
                    // Removal happens only after the stored PIN is typed correctly; it is followed
                    // by ResultRunnable code 5.
                    activity.preferenceStore.remove("Build");
                    activity.setState(false, Tone.GREEN, activity.getString(R.string.auth_state_pin_deleted));
                    activity.runDelayed(new ResultRunnable(5, activity), 400);
                } else {
                    activity.setState(false, Tone.RED, activity.getString(R.string.auth_state_pin_invalid));
                    activity.runDelayed(new RedStatusRunnable(activity), 400);
                }
                break;
            }

            // Unknown mode: show a short message and close the screen.
            default: {
                Toast.makeText(activity, activity.getString(R.string.state_unknown), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
        }
    }

    /**
     * Passing false for inputEnabled locks the keypad until a later setState or reset enables it
     * again.
     */
    @SuppressLint("MissingPermission")
    public final void setState(boolean inputEnabled, Tone tone, String message) {
        this.pinInput.setEnabled(inputEnabled);
        this.inputEnabled = inputEnabled;

        // A null message keeps the current text.
        if (message != null) messageView.setText(message);

        // The error and setup rows are hidden first, then the tone shows at most one of them; the
        // pinRadio row is never hidden here.
        errorRadio1.setVisibility(View.GONE);
        errorRadio2.setVisibility(View.GONE);
        errorRadio3.setVisibility(View.GONE);
        errorRadio4.setVisibility(View.GONE);

        setupRadio1.setVisibility(View.GONE);
        setupRadio2.setVisibility(View.GONE);
        setupRadio3.setVisibility(View.GONE);
        setupRadio4.setVisibility(View.GONE);

        switch (tone) {
            case GREEN: {
                // Success shields the finished state from the reset in onPause.
                skipReset = true;
                messageView.setTextColor(ContextCompat.getColor(this, R.color.good));
                digitView1.setTextColor(ContextCompat.getColor(this, R.color.good));
                digitView2.setTextColor(ContextCompat.getColor(this, R.color.good));
                digitView3.setTextColor(ContextCompat.getColor(this, R.color.good));
                digitView4.setTextColor(ContextCompat.getColor(this, R.color.good));

                setupRadio1.setVisibility(View.VISIBLE);
                setupRadio2.setVisibility(View.VISIBLE);
                setupRadio3.setVisibility(View.VISIBLE);
                setupRadio4.setVisibility(View.VISIBLE);
                break;
            }

            case RED: {
                messageView.setTextColor(ContextCompat.getColor(this, R.color.bad));
                digitView1.setTextColor(ContextCompat.getColor(this, R.color.bad));
                digitView2.setTextColor(ContextCompat.getColor(this, R.color.bad));
                digitView3.setTextColor(ContextCompat.getColor(this, R.color.bad));
                digitView4.setTextColor(ContextCompat.getColor(this, R.color.bad));

                // With input still enabled the entry is just cleared; when locked, as in every red
                // call from processPinInput, the phone vibrates for 200 ms and the message shakes.
                if (inputEnabled) pinInput.setText("");
                else {
                    vibrator.vibrate(200);
                    messageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_shake));
                }

                errorRadio1.setVisibility(View.VISIBLE);
                errorRadio2.setVisibility(View.VISIBLE);
                errorRadio3.setVisibility(View.VISIBLE);
                errorRadio4.setVisibility(View.VISIBLE);
                break;
            }

            case NORMAL: {
                // Clearing the text also clears the digits and dots if pinInput's text watcher
                // refreshes them.
                pinInput.setText("");
                messageView.setTextColor(ContextCompat.getColor(this, R.color.prompt1));
                digitView1.setTextColor(ContextCompat.getColor(this, R.color.prompt3));
                digitView2.setTextColor(ContextCompat.getColor(this, R.color.prompt3));
                digitView3.setTextColor(ContextCompat.getColor(this, R.color.prompt3));
                digitView4.setTextColor(ContextCompat.getColor(this, R.color.prompt3));
                break;
            }
        }
    }

    //region Process
    public enum Tone {
        NORMAL, GREEN, RED
    }

    /**
     * Returns the screen to a blank, enabled entry and forgets any first entry of a new PIN.
     */
    public final void resetAuthentication() {
        pinInput.setText("");
        pendingPin = null;
        // Hides the digit views and their underlines.
        setDotsVisibility(View.GONE);
        //region Action Label
        actionLabel.setText(digitView1.getVisibility() == View.GONE ? R.string.auth_label_creation : R.string.auth_label_delete);
        //endregion
        setState(true, Tone.NORMAL, getString(R.string.auth_state_enter));
    }

    public final void runDelayed(Runnable runnable, int delay) {
        // Removes every pending callback before posting, so an earlier delayed action can't fire
        // after a newer one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, delay);
    }
    //endregion

    //region Visibility
    public final void setDotsVisibility(int visibility) {
        // Applies one visibility to the four digit views and the four line views below them.
        digitView1.setVisibility(visibility);
        digitView2.setVisibility(visibility);
        digitView3.setVisibility(visibility);
        digitView4.setVisibility(visibility);
        findViewById(R.id.line1).setVisibility(visibility);
        findViewById(R.id.line2).setVisibility(visibility);
        findViewById(R.id.line3).setVisibility(visibility);
        findViewById(R.id.line4).setVisibility(visibility);
    }
    //endregion

    //region Default
    @Override
    public final void onBackPressed() {
        // In mode 2 back closes every activity in this task with finishAffinity, so the check
        // can't be skipped by going back; other modes close only this screen.
        if (getIntent().getIntExtra("auth_key", -1) == 2) finishAffinity();
        else finish();
    }

    @Override
    public final void onPause() {
        // Leaving the screen mid-entry clears it unless a green result is pending.
        if (!skipReset) resetAuthentication();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every return to the screen starts a fresh entry, so a half-made PIN is never kept after
        // resuming.
        resetAuthentication();
    }
    //endregion
}
