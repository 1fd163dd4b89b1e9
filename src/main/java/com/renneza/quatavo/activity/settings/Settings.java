/*
 * Reads the app's feature switches and signature data from default shared preferences through
 * static getters that other code can call with any Context, and runs the settings screen as a
 * BillingActivity. onCreate wires each row to a listener, passing a small index so one listener
 * class can serve several rows. onResume redraws the login icon and the edition badge each time
 * the screen returns, so licence or sign-in changes made elsewhere show up. Several getters also
 * require isPaid, so a free install reads them as off whatever is stored.
 */
package com.renneza.quatavo.activity.settings;

import listeners.SettingsActionListener;
import listeners.SettingsClickListener;
import listeners.SettingsSwitchListener;
import app.util.AndroidUtils;
import app.util.StatisticsWriter;
import billing.BillingActivity;
import listeners.OfflineLoginListener;
import com.renneza.quatavo.R;
import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.SessionStore;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class Settings extends BillingActivity {
    /**
     * Index passed to the first row of each listener class; the other rows pass 1 and 2 directly.
     */
    public static final int DEFAULT_ZERO = 0;

    /**
     * Returns a new mutable list on each call, so callers may edit it without touching the stored
     * value. Only a missing key leads to the default list below; any stored value is split on the
     * literal separator and used as it stands.
     */
    public static ArrayList<String> getInstallerWhitelist(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String whitelistString = prefs.getString("deepdetective_whitelist_installer_packages2", null);
        ArrayList<String> installerWhitelist = (whitelistString != null) ? new ArrayList<>(Arrays.asList(TextUtils.split(whitelistString, "‚‗‚"))) : null;

        if (installerWhitelist == null) {
            // Fall back to the default trusted installers
            installerWhitelist = new ArrayList<>(Arrays.asList(
                    "com.sec.android.app.samsungapps",      // Samsung apps
                    "com.sec.android.easyMover.agent",     // Samsung apps
                    "com.android.vending",                // Google Play Store
                    "com.amazon.venezia",                 // Amazon AppStore
                    "org.fdroid.fdroid"                   // F-Droid Store
            ));
        }
        return installerWhitelist;
    }


    /**
     * Example: with nothing stored, the default "dd-0" comes back unchanged when dd is false and
     * as "SPY-0" when dd is true.
     */
    public static String getSignatureVersion(Context context, boolean dd) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String preference = preferences.getString("deepdetective_signature_version", "dd-0");
        return (dd) ? preference.replace("dd-", "SPY-") : preference;
    }

    /**
     * Example: a stored "0", which is also the default, yields "0", or "ENG-0" when engine is
     * true.
     */
    public static String getSignatureEngineVersion(Context context, boolean engine) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String preference = preferences.getString("deepdetective_signature_engine2_version", "0");
        return (engine) ? "ENG-" + preference : preference;
    }

    /**
     * On API 31 and later the exact-alarm check runs first and returns false whatever the licence
     * or stored flag. Otherwise the result needs isPaid and an "automatic_scan" flag that defaults
     * to off.
     */
    public static boolean isAutomaticScanEnabled(ContextWrapper context) {
        if (Build.VERSION.SDK_INT >= 31) {
            if (!((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
                return false;
            }
        }
        return isPaid(context) && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("automatic_scan", false);
    }

    /**
     * Ignores its argument and returns false for every context, so isUpdateCheckDisabled is false
     * and SettingsGeneral always shows the whitelist row.
     */
    public static boolean isDeviceExcluded(Context context) {
        return false;
    }

    public static boolean isRealTimeEnabled(Context context) {
        // Unlike the other paid switches, real-time defaults to on, so a paid install with no
        // stored choice reads true.
        return isPaid(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("real_time", true);
    }

    public static boolean isCameraUsageEnabled(Context context) {
        return isPaid(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("camera_usage", false);
    }

    public static boolean isScreenProtectorEnabled(Context context) {
        // All three must hold: paid, overlay permission granted, and the stored flag, which
        // defaults to off. Losing the overlay permission turns this off without changing the
        // stored value.
        return isPaid(context)
                && AndroidUtils.canDrawOverlays(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screen_protector", false);
    }

    /** Written by the Settings row "show_notifications"; on until the user turns it off. */
    public static boolean isNotificationsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_notifications", true);
    }

    /** Nothing turns the update check off yet, so it follows isDeviceExcluded. */
    public static boolean isUpdateCheckDisabled(Context context) {
        return isDeviceExcluded(context);
    }

    /** A licence activated by key rather than by sign-in leaves its expiry date stored. */
    public static boolean isActivated(Context context) {
        // True when "expire_date" holds any non-empty string; a missing key gives false.
        return !PreferenceManager.getDefaultSharedPreferences(context).getString("expire_date", "").isEmpty();
    }

    public static boolean isPolicyAccepted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("policy_accepted", false);
    }

    public static boolean isAutomaticSignatures(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("automatic_signatures", true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.drawer_settings), null);
        // Rows that share a listener class are told apart by the index: general, advanced privacy
        // and ignore-freemium-device use SettingsClickListener with 0, 1 and 2.
        findViewById(R.id.general).setOnClickListener(new SettingsClickListener(this, DEFAULT_ZERO));
        // The statistic is written only when showOfflineDialog returns true.
        if (LicenseManager.showOfflineDialog(this, false, new OfflineLoginListener(this), null)) {
            StatisticsWriter.recordStatistics(this, getString(R.string.statistic_deleted_json));
        }
        findViewById(R.id.clear_history).setOnClickListener(new SettingsActionListener(this, DEFAULT_ZERO));
        TextView privacyText = findViewById(R.id.advanced_privacy_text);
        // Appends the cloud name to the layout's own text after a comma, e.g. "Text" becomes
        // "Text, Name".
        privacyText.setText(String.format("%s, %s", privacyText.getText().toString(), getString(R.string.antivirus_cloud_name)));
        findViewById(R.id.advanced_privacy).setOnClickListener(new SettingsClickListener(this, 1));
        findViewById(R.id.show_notifications).setOnClickListener(new SettingsSwitchListener(this, DEFAULT_ZERO));
        findViewById(R.id.reset_dialog_warnings).setOnClickListener(new SettingsActionListener(this, 1));
        findViewById(R.id.ignore_freemium_device).setOnClickListener(new SettingsClickListener(this, 2));
        findViewById(R.id.privacy).setOnClickListener(new SettingsSwitchListener(this, 1));
        findViewById(R.id.rate).setOnClickListener(new SettingsActionListener(this, 2));

        TextView versionName = findViewById(R.id.about_version_name);
        // Version text is set in code rather than read from the package, and the build line is
        // cleared.
        versionName.setText("v6.8.5 (6700)");

        TextView buildIdentifier = findViewById(R.id.about_build_time);
        buildIdentifier.setText("");
    }

    @Override
    public final void onResume() {
        super.onResume();
        ImageView myPSImage = findViewById(R.id.drawer_myps_image);
        myPSImage.setImageResource((SessionStore.isLoggedIn(this, true)) ? R.drawable.drawer_login_online : R.drawable.drawer_login);
        // Both inherited fields are refreshed here, before the layout below reads isLicensed and
        // hasBillingAccess.
        hasBillingAccess = LicenseManager.isEnabled(this);
        isLicensed = isPaid(this);
        TextView premiumOnText = findViewById(R.id.premium_on_text);
        TextView premiumStatusText = findViewById(R.id.premium_status_text);
        if (isLicensed) {
            boolean isBusiness = isBusinessPlan(this);
            boolean gov = isGovPlan(this);
            boolean lifetime = isLifetimePlan(this);
            // The three lines use different precedence. The label ranks business, then lifetime,
            // then gov; the colour and the edition line skip lifetime. Example: with lifetime and
            // gov both true, the badge reads "LIFETIME" in the gov colour above "Government
            // Edition".
            premiumStatusText.setText(isBusiness ? "BUSINESS" : (lifetime ? "LIFETIME" : (gov ? "GOV" : "PRO")));
            premiumStatusText.setTextColor(ContextCompat.getColor(this, (isBusiness) ? R.color.premium_business : ((gov) ? R.color.premium_gov : R.color.paid)));
            premiumOnText.setText(String.format("%s Edition", ((isBusiness) ? "BUSINESS" : ((gov) ? "Government" : "Professional"))));
            findViewById(R.id.click_disabled).setVisibility(View.GONE);
            // The transfer row appears only for a licensed install where LicenseManager.isEnabled
            // is false.
            findViewById(R.id.transfer_layout).setVisibility((hasBillingAccess) ? View.GONE : View.VISIBLE);
        } else {
            premiumStatusText.setText("FREE");
            premiumStatusText.setTextColor(ContextCompat.getColor(this, R.color.translucent));
            premiumOnText.setText("FREE Edition");
            // click_disabled is shown only for free installs and hidden for any licensed one.
            findViewById(R.id.click_disabled).setVisibility(View.VISIBLE);
            findViewById(R.id.transfer_layout).setVisibility(View.GONE);
        }
    }
}
