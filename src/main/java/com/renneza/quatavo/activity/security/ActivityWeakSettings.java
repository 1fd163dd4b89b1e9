/*
 * Shows a security audit screen with one card for each of five device settings: passcode, storage
 * encryption, root, developer mode and installing from unknown sources. Each update method reads
 * the live system state and hands it to setSettingCard, which styles the card, tracks it in
 * pendingSettings and moves it within the container. Settings the user chose to ignore are kept by
 * enum name in ignoredSettings, which is stored under the "sec_audit_ignored" preference and read
 * back in onCreate. toggleIgnored flips that choice and redraws the card. countWeakSettings gives
 * other screens the same count without building any views.
 */
package com.renneza.quatavo.activity.security;

import app.util.AndroidUtils;
import billing.BaseActivity;
import ui.WeakSettingsClickListener;
import ui.WeakSettingsLinkListener;
import ui.WeakSettingsToggleListener;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.preference.PreferenceManager;
import androidx.cardview.widget.CardView;

import com.renneza.quatavo.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class ActivityWeakSettings extends BaseActivity {
    public static final int NO_FLAGS = 0;
    public LinearLayout container, passcodeLayout, untrustedSourcesLayout, encryptionLayout, rootedLayout, devModeLayout;
    public TextView passcodeStatus, untrustedSourcesStatus, encryptionStatus, rootedStatus, devModeStatus;
    public AppCompatImageView passcodeIcon, untrustedSourcesIcon, encryptionIcon, rootedIcon, devModeIcon;
    public CardView untrustedSourcesCard;

    /**
     * Enum names of the settings the user chose to ignore. onCreate replaces this with the stored
     * set, and every change is written back under "sec_audit_ignored".
     */
    public HashSet<String> ignoredSettings = new HashSet<>();
    /**
     * Settings that are currently weak and not ignored. Cards that are hidden because they cannot
     * be checked are removed from it.
     */
    public final HashSet<WeakSetting> pendingSettings = new HashSet<>();

    /**
     * Reports root only when one of these fixed paths exists. A path whose check throws counts as
     * absent, so an error never reports the device as rooted.
     */
    public static boolean isRooted() {
        final String[] pathsToCheck = {
                "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/system/bin/.ext/su"};
        for (String path : pathsToCheck) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }

        return false;
    }

    /**
     * Counts weak, non-ignored settings from the stored ignore list and the live system state,
     * giving 0 to 5. It repeats the tests of the update methods but touches no views.
     */
    public static int countWeakSettings(BaseActivity activity) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored value is split on a fixed separator into setting names. An empty stored value
        // gives no names that match a setting, so every check runs.
        final HashSet<String> ignoredSettings = new HashSet<>(Arrays.asList(TextUtils.split(sharedPreferences.getString("sec_audit_ignored", ""), "‚‗‚")));
        int res = 0;

        // Check if development settings are enabled on the device
        if (!ignoredSettings.contains(WeakSetting.DevMode.toString()) && Settings.Secure.getInt(activity.getApplicationContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) {
            res++;
        }
        // Check if untrusted sources are allowed on the device
        if (!ignoredSettings.contains(WeakSetting.UntrustedSources.toString()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Settings.Secure.getInt(activity.getApplicationContext().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
            res++;
        }
        // Check if the device is encrypted
        try {
            if (!ignoredSettings.contains(WeakSetting.Encryption.toString())) {
                int status = ((DevicePolicyManager) activity.getApplicationContext().getSystemService(DEVICE_POLICY_SERVICE)).getStorageEncryptionStatus();
                // Each of the three active statuses counts as encrypted. Any other status adds
                // one.
                if (!(status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY)) {
                    res++;
                }
            }
        } catch (IllegalStateException ignored) {
        }
        // Check if a passcode is set on the device
        if (!ignoredSettings.contains(WeakSetting.Passcode.toString()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? !((KeyguardManager) activity.getApplicationContext().getSystemService(KEYGUARD_SERVICE)).isDeviceSecure() : !((KeyguardManager) activity.getApplicationContext().getSystemService(KEYGUARD_SERVICE)).isKeyguardSecure())) {
            res++;
        }
        // Check if the device is rooted
        if (!ignoredSettings.contains(WeakSetting.Rooted.toString()) && isRooted()) {
            res++;
        }

        return res;
    }

    public final void updateDevMode(boolean override) {
        // The setting is fine when the developer flag is anything but 1. A missing value reads as
        // 0.
        boolean isActive = Settings.Secure.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 1;
        setSettingCard(WeakSetting.DevMode, isActive, override, findViewById(R.id.weak_settings_dev_mode_card), devModeIcon, devModeStatus, devModeLayout, findViewById(R.id.weak_settings_dev_mode_action), getString(R.string.activity_weak_settings_dev_mode_disabled), getString(R.string.activity_weak_settings_dev_mode_enabled));
    }

    public final void updateEncryption(boolean override) {
        boolean isActive;
        try {
            int status = ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).getStorageEncryptionStatus();
            isActive = status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY;

            // The card is made visible again here because an earlier failed read may have hidden
            // it.
            findViewById(R.id.weak_settings_encryption_card).setVisibility(View.VISIBLE);
            setSettingCard(WeakSetting.Encryption, isActive, override, findViewById(R.id.weak_settings_encryption_card), encryptionIcon, encryptionStatus, encryptionLayout, findViewById(R.id.weak_settings_encryption_action), getString(R.string.activity_weak_settings_encryption_disabled), getString(R.string.activity_weak_settings_encryption_enabled));
        } catch (IllegalStateException e) {
            // If the status cannot be read, the card is hidden and dropped from the pending set,
            // so it is neither shown nor tracked as weak.
            findViewById(R.id.weak_settings_encryption_card).setVisibility(View.GONE);
            pendingSettings.remove(WeakSetting.Encryption);
        }
    }

    public final void updatePasscode(boolean override) {
        boolean isActive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isDeviceSecure() : ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardSecure();
        setSettingCard(WeakSetting.Passcode, isActive, override, findViewById(R.id.weak_settings_passcode_card), passcodeIcon, passcodeStatus, passcodeLayout, findViewById(R.id.weak_settings_passcode_action), getString(R.string.activity_weak_settings_passcode_disabled), getString(R.string.activity_weak_settings_passcode_enabled));
    }

    public final void updateRooted(boolean override) {
        boolean isActive = !isRooted();
        setSettingCard(WeakSetting.Rooted, isActive, override, findViewById(R.id.weak_settings_rooted_card), rootedIcon, rootedStatus, rootedLayout, findViewById(R.id.weak_settings_rooted_action), getString(R.string.activity_weak_settings_rooted_disabled), getString(R.string.activity_weak_settings_rooted_enabled));
    }

    public final void updateUntrustedSources(boolean override) {
        // Below Android O the global unknown-sources flag is checked. From O on, the card is
        // hidden and never counts as pending.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean isActive = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 1;

            untrustedSourcesCard.setVisibility(View.VISIBLE);
            setSettingCard(WeakSetting.UntrustedSources, isActive, override, findViewById(R.id.weak_settings_untrusted_sources_card), untrustedSourcesIcon, untrustedSourcesStatus, untrustedSourcesLayout, findViewById(R.id.weak_settings_untrusted_sources_action), getString(R.string.activity_weak_settings_unknown_sources_disabled), getString(R.string.activity_weak_settings_unknown_sources_enabled));
        } else {
            untrustedSourcesCard.setVisibility(View.GONE);
            pendingSettings.remove(WeakSetting.UntrustedSources);
        }
    }

    /**
     * Sets the icon, text, padding and action layout from the active flag, then updates the
     * pending and ignored sets. It sets the button label and card dimming from the ignored state,
     * and moves the card when its status changed or override is set. The two status strings are
     * chosen by active, in that order.
     */
    public final void setSettingCard(WeakSetting setting, boolean active, boolean override, CardView cardView, AppCompatImageView icon, TextView status, LinearLayout layout, Button button, String activeStatus, String inactiveStatus) {
        // The alpha is read before it is overwritten, so the comparison below sees the old status.
        // An icon that starts at the default alpha of 1 and is fine shows no change, which is why
        // onCreate passes override.
        float previousAlpha = icon.getAlpha();
        icon.setImageResource(active ? R.drawable.ic_check_round_24dp : R.drawable.ic_clear_round_24dp);
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(this, active ? R.color.green : R.color.orange)));
        icon.setAlpha(active ? 1f : 0.99f);
        // The alpha marks the status, so cards move only when the status changed, or when override
        // is set.
        boolean requiresReorder = previousAlpha != icon.getAlpha();
        status.setText(active ? activeStatus : inactiveStatus);
        status.setPadding(0, 0, 0, active ? AndroidUtils.dpToPx(this, 12.0) : 0);
        // The layout is shown only while the setting is weak.
        layout.setVisibility(active ? View.GONE : View.VISIBLE);
        if (active) {
            pendingSettings.remove(setting);
            // A setting that became fine is dropped from the ignore list, and the list is saved
            // only when something was actually removed.
            if (ignoredSettings.remove(setting.toString())) {
                preferences.putStringSet("sec_audit_ignored", ignoredSettings);
            }
        } else if (!ignoredSettings.contains(setting.toString())) {
            pendingSettings.add(setting);
        }
        // Also false when no view was found, so a null button skips the label.
        if (button instanceof Button) {
            button.setText(getString(ignoredSettings.contains(setting.toString()) ? R.string.enable : R.string.toggle));
        }
        // Ignored cards are dimmed to 0.6 opacity.
        cardView.setAlpha(ignoredSettings.contains(setting.toString()) ? 0.6f : 1f);
        if (requiresReorder || override) {
            // Ignored cards go to the end, fine settings before the ignored ones, weak settings to the top
            container.removeViewInLayout(cardView);
            if (ignoredSettings.contains(setting.toString())) {
                container.addView(cardView);
            } else {
                // A fine card is placed just before the ignored block. Example: five cards with
                // one ignored; after removal there are 4 children, so it goes in at index 4 - 1 =
                // 3, just ahead of the ignored card at the end. A weak card goes in at index 0.
                container.addView(cardView, active ? container.getChildCount() - ignoredSettings.size() : 0);
            }
        }
    }

    /**
     * Flips the ignored state of one setting, saves the set only if it changed, and then redraws
     * that card with override so it moves at once. A setting that is ignored leaves
     * pendingSettings here, and one that is un-ignored rejoins it through setSettingCard if it is
     * still weak.
     */
    public final void toggleIgnored(WeakSetting setting) {
        if (ignoredSettings.contains(setting.toString())) {
            if (ignoredSettings.remove(setting.toString())) {
                preferences.putStringSet("sec_audit_ignored", ignoredSettings);
            }
        } else {
            pendingSettings.remove(setting);
            if (ignoredSettings.add(setting.toString())) {
                preferences.putStringSet("sec_audit_ignored", ignoredSettings);
            }
        }
        // Each enum constant has a case, so every toggle redraws exactly one card.
        switch (setting) {
            case Passcode:
                updatePasscode(true);
                break;
            case Encryption:
                updateEncryption(true);
                break;
            case Rooted:
                updateRooted(true);
                break;
            case DevMode:
                updateDevMode(true);
                break;
            case UntrustedSources:
                updateUntrustedSources(true);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weak_settings_);
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.activity_security_audit_weak_settings), null);

        // This must run before the update calls below, because setSettingCard reads the ignored
        // set to choose each card's place, label and dimming.
        ignoredSettings = preferences.getStringSet("sec_audit_ignored");

        // Every view field is bound before the first update, because setSettingCard uses the
        // container and each card's icon, status and layout directly.
        container = findViewById(R.id.weak_settings_container);

        passcodeIcon = findViewById(R.id.weak_settings_passcode_status_icon);
        passcodeStatus = findViewById(R.id.weak_settings_passcode_status);
        passcodeLayout = findViewById(R.id.weak_settings_passcode_layout);
        findViewById(R.id.weak_settings_passcode_action).setOnClickListener(new WeakSettingsToggleListener(this, 1));
        findViewById(R.id.weak_settings_passcode_ignore).setOnClickListener(new WeakSettingsClickListener(this, 2));

        untrustedSourcesCard = findViewById(R.id.weak_settings_untrusted_sources_card);
        untrustedSourcesIcon = findViewById(R.id.weak_settings_untrusted_sources_status_icon);
        untrustedSourcesStatus = findViewById(R.id.weak_settings_untrusted_sources_status);
        untrustedSourcesLayout = findViewById(R.id.weak_settings_untrusted_sources_layout);
        findViewById(R.id.weak_settings_untrusted_sources_action).setOnClickListener(new WeakSettingsLinkListener(this, 2));
        findViewById(R.id.weak_settings_untrusted_sources_ignore).setOnClickListener(new WeakSettingsToggleListener(this, 2));

        encryptionIcon = findViewById(R.id.weak_settings_encryption_status_icon);
        encryptionStatus = findViewById(R.id.weak_settings_encryption_status);
        encryptionLayout = findViewById(R.id.weak_settings_encryption_layout);
        findViewById(R.id.weak_settings_encryption_action).setOnClickListener(new WeakSettingsClickListener(this, 3));
        findViewById(R.id.weak_settings_encryption_ignore).setOnClickListener(new WeakSettingsLinkListener(this, 3));

        rootedIcon = findViewById(R.id.weak_settings_rooted_status_icon);
        rootedStatus = findViewById(R.id.weak_settings_rooted_status);
        rootedLayout = findViewById(R.id.weak_settings_rooted_layout);
        findViewById(R.id.weak_settings_rooted_action).setOnClickListener(new WeakSettingsToggleListener(this, 3));
        findViewById(R.id.weak_settings_rooted_ignore).setOnClickListener(new WeakSettingsClickListener(this, 4));

        devModeIcon = findViewById(R.id.weak_settings_dev_mode_status_icon);
        devModeStatus = findViewById(R.id.weak_settings_dev_mode_status);
        devModeLayout = findViewById(R.id.weak_settings_dev_mode_layout);
        findViewById(R.id.weak_settings_dev_mode_action).setOnClickListener(new WeakSettingsLinkListener(this, 4));
        findViewById(R.id.weak_settings_dev_mode_ignore).setOnClickListener(new WeakSettingsClickListener(this, 0));

        // Each call passes override, so every card is placed once. Weak cards are each inserted at
        // index 0, so the last weak card updated, checked in this order, ends up on top.
        updateDevMode(true);
        updateRooted(true);
        updateEncryption(true);
        updateUntrustedSources(true);
        updatePasscode(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateDevMode(false);
        updateRooted(false);
        updateEncryption(false);
        updateUntrustedSources(false);
        updatePasscode(false);
    }

    /**
     * The constant names are what is stored in the ignore list, so renaming a constant orphans any
     * saved entries under the old name.
     */
    public enum WeakSetting {
        Passcode,
        Encryption,
        Rooted,
        DevMode,
        UntrustedSources
    }
}
