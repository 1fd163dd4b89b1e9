/*
 * Once the user confirms the dialog, opens the stored page string in whichever app handles an
 * ACTION_VIEW intent for it.
 */
package listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.AndroidUtils;

import com.renneza.quatavo.R;

/**
 * Confirm button of the support screen's "leave the app" dialogs: opens the social page.
 */
public final class SocialPageListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String page;

    public SocialPageListener(Context context, String page) {
        this.context = context;
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
        } catch (Exception e) {
            // Any exception, such as no installed app being able to view the address, shows a
            // generic error toast instead of escaping the dialog callback.
            AndroidUtils.ToastHelper.showToast(context, context.getString(R.string.error_unknown));
        }
    }
}
