package billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityAuthentication;

/**
 * Base of the app's screens: the settings store, the open/close transitions and the app lock.
 */
public class BaseActivity extends AppCompatActivity implements View.OnTouchListener {

    public AppPreferences preferences;
    /** When true, finish() plays the close transition. */
    public boolean animateExit = true;
    public boolean checkOnResume = true;
    /** True once the app lock's PIN was entered; it stays so until the process ends. */
    public static boolean authenticated = false;
    private boolean waitingForAuthentication = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AppPreferences(this);
    }

    /**
     * With a PIN stored (pref "Build") and the app not unlocked yet, opens the PIN pad in unlock
     * mode and returns true: the caller stops setting itself up, and is created again once the
     * PIN was entered.
     */
    public boolean requireAuthentication(int screen) {
        if (authenticated || preferences.preferences.getString("Build", null) == null) return false;
        waitingForAuthentication = true;
        Intent intent = new Intent(this, ActivityAuthentication.class);
        intent.putExtra("auth_key", 2);
        startActivityForResult(intent, screen);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForAuthentication && authenticated) {
            waitingForAuthentication = false;
            recreate();
        }
    }

    public void startActivityWithTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
    }

    public void setActionBarEnabled(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    /** Hook for screens that take a new intent while on top. */
    public void handleNewIntent(Intent intent) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    /** Keeps switches from being dragged: a move gesture is consumed. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        if (animateExit)
            overridePendingTransition(R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
    }
}
