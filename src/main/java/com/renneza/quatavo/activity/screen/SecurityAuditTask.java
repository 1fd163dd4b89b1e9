/*
 * Counts device-security findings and breached observed mail addresses, then shows the total as a
 * badge on the Home screen. When a() is called with the finished task, it reads an ignore list
 * from the default shared preferences. For each audit item not on that list, it checks one setting
 * or system state and adds one per failing item. It then adds one for each observed mail whose
 * stored breach list is non-empty and writes the sum into Home's numText. The homeHolder must be a
 * HomeRatingListener.
 */
package com.renneza.quatavo.activity.screen;

import a5.d_2;
import a5.i_2;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.renneza.quatavo.activity.Home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.listeners.HomeRatingListener;
import app.ui.BreachInfo;
import app.ui.ScanCallbacks;
import security.RootUtils;

public class SecurityAuditTask implements d_2<w4.d_2.a_2> {
    public final Context context;
    public final ScanCallbacks.HomeCallback homeHolder;

    public SecurityAuditTask(Context context, ScanCallbacks.HomeCallback homeHolder) {
        this.context = context;
        this.homeHolder = homeHolder;
    }

    /**
     * The task's result only feeds the PlayProtect check; every other item is read fresh from
     * settings, system services and preferences on each call.
     */
    @Override
    public void a(i_2<w4.d_2.a_2> task) {
        int aut = 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Ignored item names are stored as one string joined by the separator; a missing or empty
        // value splits to an empty set, so every item is checked.
        Set<String> ignoredItems = new HashSet<>(Arrays.asList(TextUtils.split(preferences.getString("sec_audit_ignored", ""), "‚‗‚")));

        if (!ignoredItems.contains(ScreenSecurityAudit.AuditItem.PlayProtect.toString())) {
            boolean[] playProtect = new boolean[]{false};
            // PlayProtect adds a point only when m() is true, i() is non-null and its k() is
            // false; any other outcome leaves it uncounted.
            if (task.m()) {
                w4.d_2.a_2 result = task.i();
                if (result != null)
                    playProtect[0] = !result.k();
            }

            if (playProtect[0]) aut++;
        }
        if (!ignoredItems.contains(ScreenSecurityAudit.AuditItem.DevMode.toString())) {
            boolean developer = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
            if (developer) aut += 1;
        }
        // Unknown sources are only checked below API level 26, where this global setting still
        // exists.
        if (!ignoredItems.contains(ScreenSecurityAudit.AuditItem.UntrustedSources.toString()) && Build.VERSION.SDK_INT < 26) {
            boolean unknown_sources = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
            if (unknown_sources) aut += 1;
        }

        // If reading the encryption status throws IllegalStateException, the Encryption item is
        // skipped rather than counted.
        try {
            if (!ignoredItems.contains(ScreenSecurityAudit.AuditItem.Encryption.toString())) {
                DevicePolicyManager dpm = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                int status = dpm.getStorageEncryptionStatus();
                // Any status other than these three active states, such as inactive or
                // unsupported, counts as a finding.
                boolean storage_encryption = status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY
                        || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE ||
                        status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER;
                if (!storage_encryption) aut += 1;
            }
        } catch (IllegalStateException ignored) {
        }

        if (!ignoredItems.contains(ScreenSecurityAudit.AuditItem.Passcode.toString())) {
            // isDeviceSecure is only available from API level 23; older devices fall back to
            // isKeyguardSecure.
            boolean passcode = Build.VERSION.SDK_INT >= 23 ? !((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure() :
                    !((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
            if (passcode) aut += 1;
        }
        if (!ignoredItems.contains(ScreenSecurityAudit.AuditItem.Rooted.toString())) {
            boolean rooted = RootUtils.isRooted(context) || ScreenSecurityAudit.isRooted();
            if (rooted) aut += 1;
        }

        // Throws ClassCastException if homeHolder is not a HomeRatingListener.
        Home home = ((HomeRatingListener) homeHolder).home;
        int[] breached = new int[]{0};
        ArrayList<String> observedMails = new ArrayList<>(Arrays.asList(TextUtils.split(PreferenceManager.getDefaultSharedPreferences(home).getString("observed_mails", ""), "‚‗‚")));
        for (String mail : observedMails) {
            Gson gson = new Gson();
            // Each observed mail address is itself a preference key holding that mail's breach
            // records as separator-joined JSON.
            ArrayList<String> observedMails1 = new ArrayList<>(Arrays.asList(TextUtils.split(PreferenceManager.getDefaultSharedPreferences(home).getString(mail, ""), "‚‗‚")));
            ArrayList<BreachInfo> breaches1 = new ArrayList<>();
            for (String json : observedMails1) {
                BreachInfo breachInfo = gson.fromJson(json, BreachInfo.class);
                breaches1.add(breachInfo);
            }
            // Each mail counts once however many breaches it has; mails with 2, 0 and 5 stored
            // records give 2.
            breached[0] = breached[0] + (!breaches1.isEmpty() ? 1 : 0);
        }

        // For example, 2 device findings plus 1 breached mail shows "3"; a total of 0 hides the
        // badge.
        int amount = aut + breached[0];
        home.numText.setVisibility(amount == 0 ? View.GONE : View.VISIBLE);
        home.numText.setText(String.valueOf(amount));
    }
}
