package app.dialog;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;


import browser.TabIntent;

import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.renneza.module.myps.activity.ActivationCallback;
import com.renneza.module.myps.activity.MYPSActivate.ActivateCallback;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSRegister.RegisterParams;

import compat.ColorCompat;

import storage.picker.FileListAdapter;

import ui.common.UiUtils;

/**
 * Dispatches on kind; target must be the type that case casts to, otherwise ClassCastException.
 * Any kind outside 0 to 5 does nothing.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    // region: CONSTRUCTOR

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // endregion: CONSTRUCTOR

    // region: DISPATCH

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int kind = this.kind;
        final Object target = this.target;

        switch (kind) {
            case 0: { // StatefulDialogBuilder dismiss-state
                final StatefulDialogBuilder builder = (StatefulDialogBuilder) target;
                FileListAdapter adapter = builder.state.adapter;
                // With no directory on the stack the dialog closes; otherwise it steps back one
                // level and stays open.
                boolean isEmpty = adapter == null || adapter.roots.isEmpty();
                if (isEmpty) dialog.dismiss();
                else builder.state.onBackPressed();
                break;
            }
            case 1: { // dismiss, then forward to the wrapped listener
                // Dismissal happens before forwarding; a null target only dismisses.
                dialog.dismiss();
                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) target;
                if (listener != null) listener.onClick(dialog, which);
                break;
            }
            case 2: { // MYPSActivate Login
                final ActivateCallback callback = (ActivateCallback) target;
                // Starts login in auth mode, then finishes the current activity.
                callback.activity.startActivityWithAnimation(new Intent(callback.activity, MYPSLogin.class).putExtra("mode_auth", true));
                callback.activity.finishActivity(true);
                break;
            }
            case 3: { // ActivationCallback finish activity
                ((ActivationCallback) target).activity.finishActivity(true);
                break;
            }
            case 4: { // MYPSRegister open registration page
                final Context context = ((RegisterParams) target).context;
                // OR-ing in 0xff000000 forces full opacity, for example 0x00112233 becomes
                // 0xff112233.
                int toolbarColor = ColorCompat.getColor(context, R.color.secondaryBackgroundColor) | 0xff000000;
                int navigationBarColor = ColorCompat.getColor(context, R.color.secondaryBackgroundColor) | 0xff000000;
                TabIntent.Builder intentBuilder = new TabIntent.Builder();
                // These extras use the Custom Tabs keys; a title visibility of 1 asks for the page
                // title to be shown.
                intentBuilder.intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                // The scheme array is created lazily, so an existing one is reused.
                if (intentBuilder.colorSchemes == null) intentBuilder.colorSchemes = new SparseArray<>();
                SparseArray colorSchemes = intentBuilder.colorSchemes;
                Bundle colorBundle = new Bundle();
                colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                colorBundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBarColor);
                colorSchemes.put(2, colorBundle);
                intentBuilder.applyColorScheme();
                intentBuilder.startAnimation = ActivityOptions.makeCustomAnimation(context,
                        R.anim.slide_in_right,
                        R.anim.slide_out_right);
                intentBuilder.applyExitAnimation(context);
                intentBuilder.applyOptions();
                // Fallback order is a custom tab, then any ACTION_VIEW handler, then an error
                // toast.
                try {
                    intentBuilder.build().launch(context, Uri.parse("https://my.vendor.example/account/register"));
                } catch (ActivityNotFoundException e) {
                    try {
                        Uri url = Uri.parse("https://my.vendor.example/account/register");
                        context.startActivity(new Intent(Intent.ACTION_VIEW, url));
                    } catch (ActivityNotFoundException ex) {
                        UiUtils.ToastHelper.showToast(context, context.getString(R.string.error_unknown_short));
                    }
                }
                break;
            }
            case 5: { // DetailsAdapter reset
                DetailsAdapter adapter = (DetailsAdapter) target;
                if (adapter != null) adapter.resetState();
                break;
            }
        }
    }

    // endregion: DISPATCH
}
