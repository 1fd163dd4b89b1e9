/*
 * Builds the security dashboard. onCreate wires the permissions, camera and anti-spy rows to link,
 * feature and screen click listeners, passing variant 0 or 1. onResume recomputes four checks each
 * time the screen returns: camera usage, screen protector, unseen data breaches and weak settings.
 * This lets changes made in the opened screens show up. Each check tints an icon and toggles a
 * warning view, and their counts sum into the summary icon, title and text.
 */
package com.renneza.quatavo.activity;

import app.util.AndroidUtils;
import billing.BaseActivity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.activity.security.ActivityCameraAccess;
import com.renneza.quatavo.activity.security.ActivityWeakSettings;
import com.renneza.quatavo.activity.settings.Settings;

import listeners.SecurityLinkClickListener;
import listeners.SecurityFeatureClickListener;
import listeners.SecurityScreenClickListener;

public class ActivitySecurity extends BaseActivity {
    /**
     * Passed as variant 0 to the listeners for the permissions and camera rows; the anti-spy rows
     * pass 1.
     */
    public static final int defaultIndex;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.security_title), null);

        /* Permissions */
        findViewById(R.id.permissions).setVisibility(View.VISIBLE);
        findViewById(R.id.permissions).setOnClickListener(new SecurityLinkClickListener(this, defaultIndex));

        /* Camera usage feature */
        findViewById(R.id.cameraFeature).setVisibility(ActivityCameraAccess.isSupported() ? View.VISIBLE : View.GONE);
        findViewById(R.id.cameraFeatureButton).setOnClickListener(new SecurityFeatureClickListener(this, defaultIndex));
        findViewById(R.id.cameraSettings).setOnClickListener(new SecurityScreenClickListener(this, defaultIndex));

        /* Anti Spy feature */
        findViewById(R.id.quataVoFeature).setOnClickListener(new SecurityLinkClickListener(this, 1));
        findViewById(R.id.quataVoScanner).setOnClickListener(new SecurityFeatureClickListener(this, 1));
        findViewById(R.id.quataVoAccessibility).setOnClickListener(new SecurityScreenClickListener(this, 1));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When this is the only activity in the task, Home is started first so Up does not
            // leave the app.
            if (isTaskRoot()) startActivityWithTransition(new Intent(this, Home.class));
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        /* Camera usage feature */
        boolean cameraFeatureDeactivated = !Settings.isCameraUsageEnabled(this);
        // An ignored or unsupported camera check never counts as a warning. Otherwise it counts
        // when camera usage is disabled in Settings.
        cameraFeatureDeactivated = preferences.preferences.getBoolean("camera_usage_ignore", false) || !ActivityCameraAccess.isSupported() ? false : cameraFeatureDeactivated;
        ImageViewCompat.setImageTintList(((ImageView) findViewById(R.id.cameraImage)),
                ColorStateList.valueOf(ContextCompat.getColor(this, cameraFeatureDeactivated ? R.color.red : R.color.textSecondary)));
        findViewById(R.id.cameraWarning).setVisibility(cameraFeatureDeactivated ? View.VISIBLE : View.GONE);

        /* Screen protector feature */
        boolean screenFeatureDeactivated = !Settings.isScreenProtectorEnabled(this);
        // Setting "screen_protector_ignore" cancels this warning whatever the protector's state.
        screenFeatureDeactivated = preferences.preferences.getBoolean("screen_protector_ignore", false) ? false : screenFeatureDeactivated;
        ImageViewCompat.setImageTintList(((ImageView) findViewById(R.id.screenImage)),
                ColorStateList.valueOf(ContextCompat.getColor(this, screenFeatureDeactivated ? R.color.red : R.color.textSecondary)));
        findViewById(R.id.screenWarning).setVisibility(screenFeatureDeactivated ? View.VISIBLE : View.GONE);

        /* Data breaches feature */
        int dataBreachWarnings = ActivityBreaches.countUnseenBreaches(this);
        ImageViewCompat.setImageTintList(((ImageView) findViewById(R.id.dataImage)),
                ColorStateList.valueOf(ContextCompat.getColor(this, dataBreachWarnings != 0 ? R.color.orange : R.color.textSecondary)));
        findViewById(R.id.dataWarning).setVisibility(dataBreachWarnings != 0 ? View.VISIBLE : View.GONE);

        /* Weak settings feature */
        int weakSettingsWarnings = ActivityWeakSettings.countWeakSettings(this);
        ImageViewCompat.setImageTintList(((ImageView) findViewById(R.id.settingsImage)),
                ColorStateList.valueOf(ContextCompat.getColor(this, weakSettingsWarnings != 0 ? R.color.red : R.color.textSecondary)));
        findViewById(R.id.settingsWarning).setVisibility(weakSettingsWarnings != 0 ? View.VISIBLE : View.GONE);


        /* Security summary */
        int warningCount = (cameraFeatureDeactivated ? 1 : 0) + dataBreachWarnings + (screenFeatureDeactivated ? 1 : 0) + weakSettingsWarnings;

        ImageView icon = findViewById(R.id.securityIcon);
        icon.setImageResource(warningCount == 0 ? R.drawable.ic_check_filled : R.drawable.ic_exclamation_filled);
        // Green when there are no warnings. Any unseen breach makes the icon orange even if
        // red-level warnings also exist; otherwise it is red.
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(this, warningCount == 0 ? R.color.green :
                dataBreachWarnings > 0 ? R.color.orange : R.color.red)));

        TextView title = findViewById(R.id.securityTitle);
        title.setText(getString(warningCount == 0 ? R.string.security_title_good : R.string.security_title_attention));

        TextView description = findViewById(R.id.securityDescription);
        // The total warning count is formatted into the security_warning string.
        description.setText(warningCount == 0 ? getString(R.string.security_description_good) :
                String.format(getString(R.string.security_warning), warningCount));
    }

    static {
        defaultIndex = 0;
    }
}
