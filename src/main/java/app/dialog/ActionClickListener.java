/*
 * Handles dialog button clicks for several screens in one class, switching on an integer kind and
 * casting target to the type that case needs. The cases close or step back in a file picker
 * dialog, forward a click after dismissing, leave the current screen for the login screen, open
 * the registration page in a Custom Tab with a browser fallback, or reset a details adapter. The
 * dialog and which arguments are used only by the cases that need them.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;


import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.renneza.module.myps.activity.ActivationCallback;
import com.renneza.module.myps.activity.ActivateCallback;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.RegisterParams;


import storage.picker.FileListAdapter;

import ui.common.UiUtils;

/**
 * Dispatches on kind; target must be the type that case casts to, otherwise ClassCastException.
 * Any kind outside 0 to 5 does nothing.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    /**
     * Case 1 and case 5 accept a null target; the other cases dereference it, so a null there
     * throws NullPointerException.
     */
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
                // With no adapter or no roots loaded, there is nothing to step back through, so
                // the click closes the dialog. Otherwise the click goes to the picker's
                // onBackPressed and dismiss is not called here.
                boolean isEmpty = adapter == null || adapter.roots.isEmpty();
                if (isEmpty) dialog.dismiss();
                else builder.state.onBackPressed();
                break;
            }
            case 1: { // dismiss, then forward to the wrapped listener
                // Dismissal comes before the forward, so the wrapped listener gets a dialog that
                // is already dismissed. A null listener makes this a plain dismiss.
                dialog.dismiss();
                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) target;
                if (listener != null) listener.onClick(dialog, which);
                break;
            }
            case 2: { // MYPSActivate Login
                final ActivateCallback callback = (ActivateCallback) target;
                // The login screen is started with mode_auth set to true. finishActivity runs only
                // after the new activity has been started.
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
                // ORing with 0xff000000 sets the alpha byte to full, so a translucent 0x80336699
                // becomes 0xff336699 before it is used for both bars.
                int toolbarColor = ContextCompat.getColor(context, R.color.secondaryBackgroundColor) | 0xff000000;
                int navigationBarColor = ContextCompat.getColor(context, R.color.secondaryBackgroundColor) | 0xff000000;
                CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                intentBuilder.setShowTitle(true);
                // These colors are set only for the dark color scheme; other schemes keep the
                // Custom Tabs defaults.
                intentBuilder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(toolbarColor).setNavigationBarColor(navigationBarColor).build());
                intentBuilder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_right);
                try {
                    intentBuilder.build().launchUrl(context, Uri.parse("https://my.vendor.example/account/register"));
                } catch (ActivityNotFoundException e) {
                    // This is reached when no app handles the Custom Tab intent. A plain
                    // ACTION_VIEW intent for the same page is tried next, and the short error
                    // toast appears only if that fails too.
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
