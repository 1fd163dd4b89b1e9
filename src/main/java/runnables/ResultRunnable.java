package runnables;

import android.app.Activity;

import billing.BaseActivity;

/**
 * Ends the PIN pad with RESULT_OK once a PIN was created (3), unlocked (4) or deleted (5). An
 * unlock opens the app until the process ends; the locked screen below then shows itself again.
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Activity activity;

    public ResultRunnable(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (kind == 4) BaseActivity.authenticated = true;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
