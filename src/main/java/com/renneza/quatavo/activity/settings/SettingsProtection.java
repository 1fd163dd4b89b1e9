/*
 * Shows the protection settings: signature status and version, the last scan time, a scan trigger
 * and switches for real-time protection, notifications about safe apps, advanced heuristics and
 * stealth mode. onCreate binds every view to a listener class that takes this activity, and shows
 * or hides each switch or its info text depending on the inherited isLicensed. A "run_scan" intent
 * extra, at creation or through onNewIntent, posts a delayed action on the submit button. onResume
 * refreshes the fields that can change while the screen is away.
 */
package com.renneza.quatavo.activity.settings;

import app.util.AndroidUtils;

import runnables.DelayedActionRunnable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import billing.BillingActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import listeners.AppLockClickListener;
import listeners.SignatureCheckClickListener;

import java.text.DateFormat;
import java.util.Date;

import app.settings.listeners.AdvancedHeuristicToggleListener;
import app.settings.listeners.NotifySafeAppsToggleListener;
import app.settings.listeners.ProtectionSwitchClickListener;
import app.settings.listeners.RealTimeToggleListener;
import app.settings.listeners.ScanButtonClickListener;
import app.settings.listeners.ScanStatusObserver;
import listeners.StealthModeToggleListener;
import app.settings.listeners.SwitchRedirectClickListener;
import app.settings.listeners.SwitchRedirectClickListener2;
import app.settings.listeners.SwitchRedirectClickListener3;

public class SettingsProtection extends BillingActivity {
    public static final int defaultCode = 0;

    public SwitchMaterial switchMaterial;

    public TextView status, version, lastScan;

    /**
     * Short date and time format, used for the last-scan line.
     */
    public DateFormat dateFormat;

    public Button submitLink;

    public ProgressBar pb;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_protection);
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.adapter_protection), null);

        findViewById(R.id.scan).setOnClickListener(new ScanButtonClickListener(this));
        switchMaterial = findViewById(R.id.switchmaterial);
        // The activity itself receives touch events for this switch and the other switches.
        switchMaterial.setOnTouchListener(this);
        switchMaterial.setOnClickListener(new AppLockClickListener(this));

        status = findViewById(R.id.status);
        version = findViewById(R.id.version);
        lastScan = findViewById(R.id.lastscan);
        submitLink = findViewById(R.id.click);
        pb = findViewById(R.id.progressBar);
        try {
            // Any throwable here is ignored, and the status line keeps its layout visibility.
            status.setVisibility(DeviceStatus.instance.showStatus ? View.VISIBLE : View.GONE);
        } catch (Throwable ignored) {
        }
        status.setText(String.format(getString(R.string.adapter_status_status), Settings.getSignatureVersion(this, true)));
        version.setText(String.format(getString(R.string.adapter_status_version), Settings.getSignatureEngineVersion(this, true)));

        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        // A stored value of 0 means no scan has been recorded, so the last-scan line is hidden.
        long last = preferences.preferences.getLong("key_last_entry_scan", 0);
        lastScan.setVisibility(last == 0 ? View.GONE : View.VISIBLE);
        lastScan.setText(String.format(getString(R.string.scan_last_scan), dateFormat.format(new Date(last))));
        try {
            // Observing with this activity as lifecycle owner ties ScanStatusObserver's updates to
            // the screen's lifecycle.
            DeviceStatus.instance.getWorkManager().getWorkInfosByTagLiveData("tag-signature-check").observe(this, new ScanStatusObserver(SettingsProtection.this));
        } catch (Throwable ignored) {
        }

        submitLink.setOnClickListener(new SignatureCheckClickListener(this));
        // When "run_scan" is set, DelayedActionRunnable is posted 200 ms after the button.
        if (getIntent().getBooleanExtra("run_scan", false))
            submitLink.postDelayed(new DelayedActionRunnable(15, this), 200);

        /* Real-Time Protection */

        SwitchMaterial rtpProtection = findViewById(R.id.rtp_builtin);
        rtpProtection.setChecked(Settings.isRealTimeEnabled(this));
        // Each licensed feature shows its switch; when unlicensed, the matching info view is shown
        // in its place.
        rtpProtection.setVisibility(isLicensed ? View.VISIBLE : View.GONE);
        rtpProtection.setOnTouchListener(this);
        rtpProtection.setOnCheckedChangeListener(new RealTimeToggleListener(this));

        findViewById(R.id.rtp_info).setVisibility(isLicensed ? View.GONE : View.VISIBLE);

        findViewById(R.id.rtp_warnings).setOnClickListener(new ProtectionSwitchClickListener(this, rtpProtection));

        // The warning follows the switch state as it was when the screen was created.
        findViewById(R.id.real_time_warning).setVisibility((rtpProtection.isChecked()) ? View.VISIBLE : View.GONE);

        SwitchMaterial notifyAlreadyScanned = findViewById(R.id.notify_alreadyscanned);
        // Checked only when real-time protection is on and "notify_safe_apps" is true, which is
        // the default when unset.
        notifyAlreadyScanned.setChecked(Settings.isRealTimeEnabled(this) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notify_safe_apps", true));
        notifyAlreadyScanned.setOnTouchListener(this);
        notifyAlreadyScanned.setVisibility(isLicensed ? View.VISIBLE : View.GONE);
        notifyAlreadyScanned.setOnCheckedChangeListener(new NotifySafeAppsToggleListener(this));

        findViewById(R.id.notify_alreadyscanned_layout).setOnClickListener(new SwitchRedirectClickListener2(this, notifyAlreadyScanned));

        /* Heuristic Check */

        SwitchMaterial heuristikCheck = findViewById(R.id.rtp_heuristic);
        // Heuristics and stealth mode show as on only for a paid plan, with each preference
        // defaulting to true.
        heuristikCheck.setChecked(BillingActivity.isPaid(this) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("advanced_heuristik", true));
        heuristikCheck.setOnTouchListener(this);
        heuristikCheck.setVisibility(isLicensed ? View.VISIBLE : View.GONE);
        heuristikCheck.setOnCheckedChangeListener(new AdvancedHeuristicToggleListener(this));

        findViewById(R.id.rtp_info_heuristic).setVisibility(isLicensed ? View.GONE : View.VISIBLE);

        findViewById(R.id.rtp_heuristic_more).setOnClickListener(new SwitchRedirectClickListener3(this, heuristikCheck));

        /* Service Hiding */

        SwitchMaterial serviceHiding = findViewById(R.id.service_hiding);
        serviceHiding.setChecked(BillingActivity.isPaid(this) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("stealth_mode", true));
        serviceHiding.setOnTouchListener(this);
        serviceHiding.setVisibility(isLicensed ? View.VISIBLE : View.GONE);
        serviceHiding.setOnCheckedChangeListener(new StealthModeToggleListener(this));

        findViewById(R.id.service_hiding_info).setVisibility(isLicensed ? View.GONE : View.VISIBLE);

        findViewById(R.id.service_hiding_layout).setOnClickListener(new SwitchRedirectClickListener(this, serviceHiding));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so its "run_scan" extra is the one read
        // here.
        setIntent(intent);
        if (getIntent().getBooleanExtra("run_scan", false))
            submitLink.postDelayed(new DelayedActionRunnable(15, this), 200);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The switch is on when the "Build" preference has any value. The signature texts are
        // rebuilt because they can change while the screen is away.
        switchMaterial.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getString("Build", null) != null);
        status.setText(String.format(getString(R.string.adapter_status_status), Settings.getSignatureVersion(this, true)));
        version.setText(String.format(getString(R.string.adapter_status_version), Settings.getSignatureEngineVersion(this, true)));
    }
}
