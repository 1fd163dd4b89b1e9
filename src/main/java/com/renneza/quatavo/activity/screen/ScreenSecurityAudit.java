/*
 * Builds a device security audit screen with six cards: passcode, storage encryption, unknown
 * sources, a Play Protect check, root detection and developer options. Each refreshX method works
 * out one pass/fail status and hands it to updateCard, which sets the card's icon, text, buttons
 * and position in the list, and keeps two shared sets in step. The first set, activeIssues, holds
 * failing items that are not ignored. The second, ignoredIds, holds item names the user chose to
 * ignore and is saved through ObjectStore. B must run before the others because it stores the
 * context that getStore and z use, and C loads the saved ignored set before D wires the buttons
 * and runs every refresh with initial set to true.
 */
package com.renneza.quatavo.activity.screen;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.m_2;

import c5.j_2;

import com.renneza.quatavo.android.R;

import dialogs.AlertDialogBuilder;

import f.w_2;

import java.io.File;
import java.util.HashSet;

import listeners.ScreenSecurityAuditClickListener;

import p4.b0_2;
import p4.k_2;
import p4.m0_2;

import r4.c0_2;

import security.RootDetector;

import storage.ObjectStore;

import utils.Utility;

/**
 * One screen object owns the inflated layout, the view references for every card and the audit
 * state, so every refresh method reads and writes the same fields.
 */
public class ScreenSecurityAudit extends m_2 {
    public Context context;

    public View rootView;

    /**
     * Created lazily by getStore from the saved context, so it is never built before B has run.
     */
    public ObjectStore store;

    public TextView untrustedSourcesDesc, passcodeDesc, encryptionDesc, playProtectDesc, rootedDesc, devModeDesc;

    public LinearLayout auditItems;
    public AppCompatImageView passcodeIcon, untrustedSourcesIcon, encryptionIcon, playProtectIcon, rootedIcon, devModeIcon;
    public LinearLayout playProtectButtons, passcodeButtons, untrustedSourcesButtons, encryptionButtons, rootedButtons, devModeButtons;
    public CardView playProtectArea, untrustedSourcesArea;

    /**
     * Holds enum constant names, not enum values, because it is saved as a string set under the
     * key "sec_audit_ignored". C replaces this empty set with the saved one.
     */
    public HashSet<String> ignoredIds = new HashSet<>();
    public static final int NO_FLAGS = 0;
    /**
     * Set to true by E, and checked by the Play Protect callback before it touches any view.
     */
    public boolean resumed = false;

    /**
     * Holds only items whose last check failed and that are not in ignoredIds. updateCard,
     * toggleIgnored and the hide branches of the refresh methods all change it.
     */
    public final HashSet<SecurityItem> activeIssues = new HashSet<>();

    /**
     * Keeps the given context in a field, because getStore, z and every dialog and system service
     * lookup in this class read it from there.
     */
    @Override
    public void B(Context context) {
        super.B(context);
        this.context = context;
    }

    /**
     * Replaces the default empty ignore set with the saved one, so cards ignored in an earlier
     * session start dimmed and sorted to the end.
     */
    @Override
    public void C(Bundle savedInstanceState) {
        super.C(savedInstanceState);
        this.ignoredIds = getStore().getStringSet("sec_audit_ignored");
    }

    /**
     * Creates the store on first use from the context field, so calling it before B has set that
     * field would hand null to ObjectStore.
     */
    public ObjectStore getStore() {
        if (store == null)
            store = new ObjectStore(context);
        return store;
    }

    @Override
    public View D(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Every lookup goes through z, which inflates the layout once and then returns the same
        // root. All card fields therefore point into the view that D returns.
        auditItems = z().findViewById(R.id.secAuditItems);

        passcodeIcon = z().findViewById(R.id.passcodeIcon);
        passcodeDesc = z().findViewById(R.id.passcodeDesc);
        passcodeButtons = z().findViewById(R.id.passcodeButtons);
        // Each card follows the same pattern: the negative button flips its ignored state through
        // toggleIgnored, and the positive button explains the problem or points to a settings
        // screen.
        z().findViewById(R.id.passcodeNeg).setOnClickListener(view -> toggleIgnored(SecurityItem.Passcode));
        z().findViewById(R.id.passcodePos).setOnClickListener(view -> {
            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.setTitle(x(R.string.passcode_title));
            dialogBuilder.setMessage(x(R.string.passcode_redirect));
            dialogBuilder.setPositiveButton(x(R.string.sec_audit_fix), (dialog, buttonId) -> {
                // Any exception from the call that passes the password intent to d0 is caught and
                // dropped, so the tap simply has no further effect.
                try {
                    ScreenSecurityAudit.this.d0(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                } catch (Exception e) {
                }
            });
            dialogBuilder.setNegativeButton(x(android.R.string.cancel), null);
            dialogBuilder.show();
        });

        untrustedSourcesArea = z().findViewById(R.id.untrustedSourcesArea);
        untrustedSourcesIcon = z().findViewById(R.id.untrustedSourcesIcon);
        untrustedSourcesDesc = z().findViewById(R.id.untrustedSourcesDesc);
        untrustedSourcesButtons = z().findViewById(R.id.untrustedSourcesButtons);
        z().findViewById(R.id.untrustedSourcesNeg).setOnClickListener(view -> toggleIgnored(SecurityItem.UntrustedSources));
        z().findViewById(R.id.untrustedSourcesPos).setOnClickListener(view -> {
            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.setTitle(x(R.string.untrustedSources_title));
            dialogBuilder.setMessage(x(R.string.untrustedSources_redirect));
            dialogBuilder.setPositiveButton(x(R.string.sec_audit_fix), (dialog, buttonId) -> {
                try {
                    // Android 8.0 (API 26) and later grant unknown sources per app, so that screen
                    // is chosen there. Older versions fall back to the general security settings
                    // screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        ScreenSecurityAudit.this.d0(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
                    else
                        ScreenSecurityAudit.this.d0(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                } catch (Exception ignored) {
                }
            });
            dialogBuilder.setNegativeButton(x(android.R.string.cancel), null);
            dialogBuilder.show();
        });

        encryptionIcon = z().findViewById(R.id.encryptionIcon);
        encryptionDesc = z().findViewById(R.id.encryptionDesc);
        encryptionButtons = z().findViewById(R.id.encryptionButtons);
        z().findViewById(R.id.encryptionNeg).setOnClickListener(view -> toggleIgnored(SecurityItem.Encryption));
        z().findViewById(R.id.encryptionPos).setOnClickListener(view -> {
            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.setTitle(x(R.string.encryption_title));
            dialogBuilder.setMessage(x(R.string.encryption_redirect));
            dialogBuilder.setPositiveButton(x(R.string.sec_audit_fix), (dialog, buttonId) -> {
                try {
                    ScreenSecurityAudit.this.d0(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                } catch (Exception e) {
                }
            });
            dialogBuilder.setNegativeButton(x(android.R.string.cancel), null);
            dialogBuilder.show();
        });

        playProtectArea = z().findViewById(R.id.playProtectArea);
        playProtectIcon = z().findViewById(R.id.playProtectIcon);
        playProtectDesc = z().findViewById(R.id.playProtectDesc);
        playProtectButtons = z().findViewById(R.id.playProtectButtons);
        z().findViewById(R.id.playProtectNeg).setOnClickListener(view -> toggleIgnored(SecurityItem.PlayProtect));
        z().findViewById(R.id.playProtectPos).setOnClickListener(view -> {
            try {
                // This card has no explanatory dialog. The tap builds its request from the same
                // client objects that refreshPlayProtect uses, and registers
                // ScreenSecurityAuditClickListener with this screen on the resulting task.
                o4.c_2 client = f5.c_2.a(context);
                b0_2 apiClient = client.h;
                j_2 pendingResult = new j_2(apiClient);
                apiClient.a(pendingResult);
                c0_2 converter = new c0_2(new f5.d_2());
                j5.j_2 taskSource = new j5.j_2<>();
                pendingResult.a(new r4.b0_2(pendingResult, taskSource, converter));
                taskSource.a.b(new ScreenSecurityAuditClickListener(ScreenSecurityAudit.this));
            } catch (Throwable th) {
                throw th;
            }
        });

        rootedIcon = z().findViewById(R.id.rootedIcon);
        rootedDesc = z().findViewById(R.id.rootedDesc);
        rootedButtons = z().findViewById(R.id.rootedButtons);
        z().findViewById(R.id.rootedNeg).setOnClickListener(view -> toggleIgnored(SecurityItem.Rooted));
        // The rooted card only shows an explanation with an OK button, because the screen offers
        // no settings screen that could undo root access.
        z().findViewById(R.id.rootedPos).setOnClickListener(view -> {
            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.setTitle(x(R.string.rooted_title));
            dialogBuilder.setMessage(x(R.string.rooted_redirect));
            dialogBuilder.setPositiveButton(x(android.R.string.ok), null);
            dialogBuilder.show();
        });

        devModeIcon = z().findViewById(R.id.devModeIcon);
        devModeDesc = z().findViewById(R.id.devModeDesc);
        devModeButtons = z().findViewById(R.id.devModeButtons);
        z().findViewById(R.id.devModeNeg).setOnClickListener(view -> toggleIgnored(SecurityItem.DevMode));
        z().findViewById(R.id.devModePos).setOnClickListener(view -> {
            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(context);
            dialogBuilder.setTitle(x(R.string.devMode_title));
            dialogBuilder.setMessage(x(R.string.devMode_redirect));
            dialogBuilder.setPositiveButton(x(R.string.sec_audit_fix), (dialog, buttonId) -> {
                try {
                    ScreenSecurityAudit.this.d0(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch (Exception e) {
                }
            });
            dialogBuilder.setNegativeButton(x(android.R.string.cancel), null);
            dialogBuilder.show();
        });

        // Init default values
        refreshDevMode(true);
        refreshRooted(true);
        refreshPlayProtect(true);
        refreshEncryption(true);
        refreshUntrustedSources(true);
        refreshPasscode(true);

        return z();
    }

    /**
     * Marks the screen as resumed once the inherited work is done.
     */
    @Override
    public void E() {
        super.E();
        resumed = true;
    }

    @Override
    public void I() {
        super.I();

        // These calls pass false, so updateCard moves a card only when its pass/fail state differs
        // from the one last drawn. Cards whose state is unchanged keep the place the user last
        // saw.
        refreshDevMode(false);
        refreshRooted(false);
        refreshPlayProtect(false);
        refreshEncryption(false);
        refreshUntrustedSources(false);
        refreshPasscode(false);
    }

    /**
     * Unlike the other checks, the result comes back asynchronously through the task callback, so
     * this card's content and its entry in activeIssues update after the method has returned.
     */
    public void refreshPlayProtect(final boolean initial) {
        o4.c_2 client = f5.c_2.a(context);
        k_2.a_2 builder = new k_2.a_2<>();
        builder.b = true;
        builder.d = 4201;
        builder.a = new w_2(client);
        client.b(0, new m0_2(builder, builder.c, true, 4201))
                .b(new j5.d_2<f5.d_2>() {
                    @Override
                    public void c(j5.i_2<f5.d_2> task) {
                        if (resumed) return;
                        // A task that did not succeed hides the card and drops any pending issue
                        // for it. A failed check is therefore neither reported as a problem nor
                        // shown as passing.
                        if (task.m()) {
                            f5.d_2 attestationResponse = task.i();
                            playProtectArea.setVisibility(View.VISIBLE);
                            // The item passes only when the result is non-null and b0() on its g
                            // field returns true. A null result counts as failing.
                            updateCard(SecurityItem.PlayProtect,
                                    attestationResponse != null && ((f5.e_2) attestationResponse.g).b0(),
                                    initial, z().findViewById(R.id.playProtectArea), playProtectIcon, playProtectDesc, playProtectButtons, z().findViewById(R.id.playProtectNeg),
                                    x(R.string.playProtect_desc_safe), x(R.string.playProtect_desc_unsafe));
                        } else {
                            playProtectArea.setVisibility(View.GONE);
                            activeIssues.remove(SecurityItem.PlayProtect);
                        }
                    }
                });
    }

    /**
     * The whole check sits in a try block, so an IllegalStateException from the system service
     * lookup or from updateCard hides the encryption card instead of ending the screen.
     */
    public void refreshEncryption(final boolean initial) {
        try {
            final boolean statusOk;
            final DevicePolicyManager dpManager = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Only the three active states pass. Inactive, activating and every other value,
            // including an unsupported status, reach default and count as unencrypted.
            switch (dpManager.getStorageEncryptionStatus()) {
                case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER:
                case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY:
                case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE:
                    statusOk = true;
                    break;
                case DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE:
                case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING:
                default:
                    statusOk = false;
                    break;
            }

            z().findViewById(R.id.encryptionArea).setVisibility(View.VISIBLE);
            updateCard(SecurityItem.Encryption, statusOk, initial,
                    z().findViewById(R.id.encryptionArea), encryptionIcon, encryptionDesc, encryptionButtons, z().findViewById(R.id.encryptionNeg),
                    x(R.string.encryption_desc_safe), x(R.string.encryption_desc_unsafe));

        } catch (IllegalStateException e) {
            // Hiding the card without removing the item would leave a stale failing entry in
            // activeIssues with no visible card for it.
            z().findViewById(R.id.encryptionArea).setVisibility(View.GONE);
            activeIssues.remove(SecurityItem.Encryption);
        }
    }

    public void refreshUntrustedSources(final boolean initial) {
        final boolean statusOk;

        // The global unknown-sources setting only exists before Android 8.0 (API 26). On newer
        // versions the card is hidden and its issue removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // A missing setting defaults to 0, which passes. Only a stored value of 1 marks the
            // device as allowing apps from unknown sources.
            statusOk = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 1;
            untrustedSourcesArea.setVisibility(View.VISIBLE);
            updateCard(SecurityItem.UntrustedSources, statusOk, initial,
                    z().findViewById(R.id.untrustedSourcesArea), untrustedSourcesIcon, untrustedSourcesDesc, untrustedSourcesButtons, z().findViewById(R.id.untrustedSourcesNeg),
                    x(R.string.untrustedSources_desc_safe), x(R.string.untrustedSources_desc_unsafe));

        } else {
            untrustedSourcesArea.setVisibility(View.GONE);
            activeIssues.remove(SecurityItem.UntrustedSources);
        }
    }

    public void refreshPasscode(final boolean initial) {
        final boolean statusOk;
        // isDeviceSecure needs Android 6.0 (API 23). Older versions fall back to isKeyguardSecure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            statusOk = ((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
        else
            statusOk = ((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();

        updateCard(SecurityItem.Passcode, statusOk, initial,
                z().findViewById(R.id.passcodeArea), passcodeIcon, passcodeDesc, passcodeButtons, z().findViewById(R.id.passcodeNeg),
                x(R.string.passcode_desc_safe), x(R.string.passcode_desc_unsafe));
    }

    public void refreshDevMode(final boolean initial) {
        // A missing value defaults to 0, which passes. Only 1 counts as developer options turned
        // on.
        boolean statusOk = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 1;
        updateCard(SecurityItem.DevMode, statusOk, initial,
                z().findViewById(R.id.devModeArea), devModeIcon, devModeDesc, devModeButtons, z().findViewById(R.id.devModeNeg),
                x(R.string.devMode_desc_safe), x(R.string.devMode_desc_unsafe));
    }

    public void refreshRooted(final boolean initial) {
        // Both detectors must report false for the card to pass, so a hit from either one marks
        // the device as rooted.
        final boolean statusOk = !RootDetector.isRooted() && !isRooted();

        updateCard(SecurityItem.Rooted, statusOk, initial,
                z().findViewById(R.id.rootedArea), rootedIcon, rootedDesc, rootedButtons, z().findViewById(R.id.rootedNeg),
                x(R.string.rooted_desc_safe), x(R.string.rooted_desc_unsafe));
    }

    /**
     * The only place that changes card views and the two shared sets. firstUpdate forces the card
     * to be placed again even when its state did not change.
     */
    public void updateCard(SecurityItem item, boolean statusOk, boolean firstUpdate, CardView cardView, AppCompatImageView icon, TextView desc,
                           LinearLayout buttons, Button neg, String okMsg, String errorMsg) {

        // The icon alpha records the last drawn state: 1.0 means pass and 0.99 means fail.
        // Comparing it before and after the update shows whether the state changed, for example
        // from 0.99 to 1.0 when a passcode has just been set.
        final float lastAlpha = icon.getAlpha();
        icon.setImageResource(statusOk ? R.drawable.vector_safe : R.drawable.vector_warning);
        icon.setAlpha(statusOk ? 1.0f : 0.99f);
        final boolean iconChanged = lastAlpha != icon.getAlpha();

        desc.setText(statusOk ? okMsg : errorMsg);
        desc.setPadding(0, 0, 0, statusOk ? Utility.dpToPx(context, 12) : 0);
        buttons.setVisibility(statusOk ? View.GONE : View.VISIBLE);

        // A passing item is taken out of the ignored set as well, and the set is saved again. If
        // that item fails later, it shows as a normal active issue rather than staying hidden.
        if (statusOk) {
            activeIssues.remove(item);
            if (ignoredIds.remove(item.toString()))
                getStore().putStringSet("sec_audit_ignored", ignoredIds);
        } else {
            // A failing item that the user ignored is kept out of activeIssues. Its card is still
            // drawn, though dimmed.
            if (!ignoredIds.contains(item.toString()))
                activeIssues.add(item);
        }

        // The label and the 0.6 dimming are based on the ignored set after the steps above, so a
        // passing item always shows the undimmed Ignore state.
        neg.setText(x(ignoredIds.contains(item.toString()) ? R.string.show : R.string.ignore));
        cardView.setAlpha(ignoredIds.contains(item.toString()) ? 0.6f : 1f);

        // The card is removed and added again, instead of being moved, so it ends up in one of
        // three zones. Failing cards go at index 0, passing cards go before the block of ignored
        // cards, and ignored cards go at the end.
        if (iconChanged || firstUpdate) {
            auditItems.removeViewInLayout(cardView);
            // Worked example: with six cards, removing this one leaves five children. If two ids
            // are ignored, a passing card is inserted at index 5 − 2 = 3, just before the last two
            // cards.
            if (ignoredIds.contains(item.toString()))
                auditItems.addView(cardView);
            else
                auditItems.addView(cardView, statusOk ? auditItems.getChildCount() - ignoredIds.size() : 0);
        }
    }

    /**
     * Flips the item's ignored state and saves the set only when it really changed. It then calls
     * that item's refresh with initial set to true, so the card gets its new label and dimming and
     * moves to its new zone.
     */
    public void toggleIgnored(final SecurityItem item) {
        if (ignoredIds.contains(item.toString())) {
            if (ignoredIds.remove(item.toString()))
                getStore().putStringSet("sec_audit_ignored", ignoredIds);
        } else {
            activeIssues.remove(item);
            if (ignoredIds.add(item.toString()))
                getStore().putStringSet("sec_audit_ignored", ignoredIds);
        }

        // Un-ignoring does not add the item back to activeIssues here. The refresh that follows
        // adds it again if the check still fails.
        switch (item) {
            case Rooted:
                refreshRooted(true);
                break;
            case DevMode:
                refreshDevMode(true);
                break;
            case Passcode:
                refreshPasscode(true);
                break;
            case Encryption:
                refreshEncryption(true);
                break;
            case UntrustedSources:
                refreshUntrustedSources(true);
                break;
            case PlayProtect:
                refreshPlayProtect(true);
                break;
        }
    }

    /**
     * A file check on its own, combined in refreshRooted with RootDetector. Finding any one listed
     * path is enough to report the device as rooted.
     */
    public static boolean isRooted() {
        final String[] paths = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su",
                "/system/bin/.ext/su"};

        // Paths are checked in order and the loop stops at the first one that exists.
        for (String path : paths) {
            // An exception while checking one path is dropped and treated as not found, so the
            // remaining paths are still checked.
            try {
                if (new File(path).exists())
                    return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * toString of each constant is the value saved in ignoredIds. Renaming a constant would leave
     * its saved ignore entry unmatched.
     */
    public enum SecurityItem {
        Passcode,
        Encryption,
        PlayProtect,
        Rooted,
        DevMode,
        UntrustedSources
    }

    /**
     * Inflates the screen layout on the first call and caches it in rootView. Every later
     * findViewById in D and the refresh methods therefore works on the same view tree.
     */
    @Override
    public View z() {
        if (rootView == null)
            rootView = LayoutInflater.from(context).inflate(R.layout.screen_security_audit, null);
        return rootView;
    }
}
