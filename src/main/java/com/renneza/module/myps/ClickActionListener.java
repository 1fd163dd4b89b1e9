/*
 * Routes a dialog button press to one of ten actions, chosen by an integer kind, each of which
 * reads a differently typed target fixed at construction. onClick casts target to the type its
 * kind expects, so a mismatched pair fails with ClassCastException, and a kind outside 0 to 9 does
 * nothing. The actions dismiss and delegate, finish a screen, start account activation behind a
 * loading dialog, send the user to the login screen in auth mode, open the registration page in a
 * custom tab, run a delete task, open battery optimization settings, or show a loading dialog
 * before a delayed settings action.
 */
package com.renneza.module.myps;


import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.SparseArray;

import browser.TabsIntent;
import colors.ColorUtils;
import tasks.SettingsDelayedAction;
import ui.LoadingDialog;
import ui.MessageHelper;

import com.renneza.quatavo.activity.settings.SettingsGeneral;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.module.myps.activity.ActivateCallback;
import com.renneza.module.myps.activity.ActivationCallback;
import com.renneza.module.myps.activity.GplayLicenseCallback;
import com.renneza.module.myps.activity.LoadCallback;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.activity.RegisterListener;
import com.renneza.module.myps.activity.TransitionActivity;

public final class ClickActionListener implements DialogInterface.OnClickListener {

    /**
     * Holds the object the selected action works on; its real type depends on kind, and only kinds
     * 0 and 7 check it for null.
     */
    public final Object target;
    /**
     * Selects the branch in onClick, and only values 0 to 9 are handled.
     */
    public final int kind;

    public ClickActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // Dismisses before delegating, so the wrapped listener runs with the dialog
                // already closing; a null wrapped listener leaves just the dismiss.
                DialogInterface.OnClickListener actionOnClick = (DialogInterface.OnClickListener) target;

                dialog.dismiss();
                if (actionOnClick != null) {
                    actionOnClick.onClick(dialog, which);
                }
                break;
            }
            // Kinds 1 and 2 close the callback's activity with its transition.
            case 1: {
                LoadCallback loadCallback = (LoadCallback) target;
                loadCallback.activity.finishWithTransition(true);
                break;
            }
            case 2: {
                ActivateCallback activateCallback = (ActivateCallback) target;
                activateCallback.activity.finishWithTransition(true);
                break;
            }
            case 3: {
                MYPSMain activity = (MYPSMain) target;
                ui.LoadingDialog loadingDialog = new ui.LoadingDialog(activity);
                loadingDialog.setMessage(activity.getString(2131886576));
                loadingDialog.show();
                AccountService accountService = activity.getAccountManager();
                ActivationCallback actionCallback = new ActivationCallback(activity, loadingDialog);
                // The catch also covers any NullPointerException raised inside activate, which is
                // then treated as success as well.
                try {
                    accountService.activate(true, false, actionCallback, accountService.session.getAccount().getId());
                } catch (NullPointerException e) {
                    // No stored account data: continue as on success
                    actionCallback.onSuccess();
                }
                break;
            }
            case 4: {
                ActivationCallback activationCallback = (ActivationCallback) target;
                TransitionActivity activity = activationCallback.activity;
                // Kinds 4 and 5 replace the current screen with the login screen, starting it with
                // mode_auth set before finishing the current one.
                activity.startWithTransition(new Intent(activity, MYPSLogin.class).putExtra("mode_auth", true));
                activity.finishWithTransition(true);
                break;
            }
            case 5: {
                GplayLicenseCallback gPlayLicenseCallback = (GplayLicenseCallback) target;
                TransitionActivity activity = gPlayLicenseCallback.activity;
                activity.startWithTransition(new Intent(activity, MYPSLogin.class).putExtra("mode_auth", true));
                activity.finishWithTransition(true);
                break;
            }
            case 6: {
                RegisterListener registerListener = (RegisterListener) target;
                Context context = registerListener.context;
                // ORing with 0xFF000000 forces full opacity, so a resolved 0x00336699 becomes
                // 0xFF336699.
                int primaryColor = ColorUtils.resolveColor(context, 2131034195) | 0xFF000000;
                int secondaryColor = ColorUtils.resolveColor(context, 2131034195) | 0xFF000000;

                TabsIntent.CustomTabsBuilder builder = new TabsIntent.CustomTabsBuilder();
                builder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                // The scheme map is created lazily, so it must exist before the toolbar bundle is
                // stored under key 2.
                if (builder.colorSchemes == null) {
                    builder.colorSchemes = new SparseArray<>();
                }
                SparseArray<Bundle> colorSchemes = builder.colorSchemes;

                Bundle toolbarBundle = new Bundle();
                toolbarBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", primaryColor);
                toolbarBundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", secondaryColor);

                colorSchemes.put(2, toolbarBundle);
                builder.setDefaultColors();
                builder.activityOptions = ActivityOptions.makeCustomAnimation(context, 2130771984, 2130771985);
                builder.applyOptions(context);
                builder.setDefaultFlags();

                // Falls back to a plain ACTION_VIEW intent when no custom-tab handler is found,
                // and shows a message if no app can open the page at all.
                try {
                    TabsIntent tabsIntent = builder.build();
                    tabsIntent.launchUrl(context, Uri.parse("https://portal.example/account/register"));
                } catch (ActivityNotFoundException e) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/account/register")));
                    } catch (ActivityNotFoundException e2) {
                        MessageHelper.Notifier.show(context, context.getString(2131886598));
                    }
                }
                break;
            }
            case 7: {
                com.renneza.quatavo.utility.adapter.DeleteTask deleteTask = (com.renneza.quatavo.utility.adapter.DeleteTask) target;
                if (deleteTask != null) {
                    deleteTask.execute();
                }
                break;
            }
            case 8: {
                SettingsGeneral settingsGeneral = (SettingsGeneral) target;
                // The battery optimization settings action exists only from API 23, and devices
                // that lack the screen are ignored silently.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        settingsGeneral.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    } catch (android.content.ActivityNotFoundException ignored) {
                    }
                }
                break;
            }
            case 9: {
                SettingsInApp settingsInApp = (SettingsInApp) target;
                LoadingDialog loadingDialog = new LoadingDialog(settingsInApp);
                loadingDialog.setMessage(settingsInApp.getString(2131886904));
                loadingDialog.show();

                // The Handler binds to the current thread's looper, and the settings action runs
                // 2500 ms after the loading dialog appears.
                new Handler().postDelayed(new SettingsDelayedAction(settingsInApp, 0), 2500);
                break;
            }
        }
    }
}
