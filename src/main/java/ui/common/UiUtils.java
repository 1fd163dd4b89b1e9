/*
 * Static helpers for Android UI and device data. One turns formatted text into coloured, tappable
 * links. Another converts dp to pixels, and others build device name and info strings, hide the
 * soft keyboard and reset a view's margins. ToastHelper keeps a shared static list of shown
 * toasts, so that each new toast cancels the earlier ones. ToolbarHelper installs an activity's
 * toolbar as its support action bar with the up arrow enabled.
 */
package ui.common;

import com.renneza.module.myps.activity.BaseActivity;
import com.renneza.quatavo.R;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;



import java.util.ArrayList;

public final class UiUtils {

    /**
     * The links array supplies both the format arguments and the texts to mark, paired by index
     * with linkClickables. Mismatched or empty arrays leave the TextView untouched.
     */
    public static void setSpannableLinks(final Context context, TextView textView, String baseString, String[] links, ClickableSpan[] linkClickables) {
        if (links.length == 0 || links.length != linkClickables.length) return;

        SpannableString spannableString;
        // baseString needs one format placeholder per link, for example "See %s and %s".
        String stringWithLinks = String.format(baseString, (Object[]) links);
        spannableString = new SpannableString(stringWithLinks);

        for (int i = 0; i < links.length; i++) {
            try {
                String link = links[i];
                ClickableSpan clickableSpan = linkClickables[i];
                // The first occurrence is used, so a link whose text also appears earlier in
                // baseString gets marked at the earlier spot. A link that is not found gives -1,
                // so setSpan throws. That is caught and logged, and only that link is skipped.
                int startIndexOfLink = stringWithLinks.indexOf(link);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), startIndexOfLink, startIndexOfLink + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // ClickableSpan gets no taps without LinkMovementMethod. The transparent highlight removes
        // the press tint it would otherwise draw.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableString);
    }

    /**
     * Rounds by adding 0.5 and truncating. At density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28
     * px. A negative dp truncates toward zero instead: -10 dp at density 2.0 gives -19.5, so -19.
     */
    public static int dpToPx(Context context, double dp) {
        if (dp == 0) return 0;
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Retrieve the device name (e.g. My Phone)
     *
     * @param context The target context
     * @return The device name
     */
    public static String getDeviceName(Context context) {
        String name = null;
        // The DEVICE_NAME global setting exists only from API 25 (N_MR1). Older devices go
        // straight to the Build fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);

        if (name == null || name.isEmpty()) {
            name = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            // The case-insensitive check avoids doubling the brand. With manufacturer "samsung"
            // and model "SM-G991B", the result is "Samsung SM-G991B". A model that already starts
            // with the manufacturer name is returned unchanged.
            if (!name.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                manufacturer = manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1).toLowerCase();
                name = manufacturer + " " + name;
            }
        }

        return name;
    }

    /**
     * Retrieve the device information consisting Manufacturer, Model, Device, Board & Hardware Codename
     *
     * @return A formatted device information
     */
    public static String getDeviceInfo() {
        // Yields manufacturer/model/device/board/hardware, all lower-cased.
        String idString = (getManufacturerModel() + "/" + Build.DEVICE + "/" + Build.BOARD + "/" + Build.HARDWARE).toLowerCase();
        return idString;
    }

    /**
     * Retrieve the manufacturer and device model of the current device
     *
     * @return A formatted string consisting the device's manufacturer and model name
     */
    public static String getManufacturerModel() {
        return (Build.MANUFACTURER + "/" + Build.MODEL);
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus. Any
     * error is swallowed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // New params replace the old ones, so any previous width, height or weight is lost. The
        // view ends up as match-parent wide and wrap-content tall, and is meant for a LinearLayout
        // parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    public static final class ToastHelper {

        /**
         * Shared across all callers. New toasts go to the front, and at most one remains after
         * each showToast.
         */
        public static ArrayList<Toast> toasts = new ArrayList<>();

        public static void showToast(Context context, String message) {
            if (toasts != null) {
                // Cancels every earlier toast so the new one shows at once instead of queueing
                // behind them.
                for (Toast toast1 : toasts)
                    toast1.cancel();
            }
            toasts.clear();

            Toast toast = new Toast(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
            TextView title = layout.findViewById(R.id.toast_text);
            title.setText(message);
            // Placed 30 dp above the bottom edge, converted with dpToPx.
            toast.setGravity(Gravity.BOTTOM, 0, UiUtils.dpToPx(context, 30));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            if (toasts == null) toasts = new ArrayList<>();
            toasts.add(0, toast);
            toast.show();
        }
    }

    public static final class ToolbarHelper {
        /**
         * Does nothing if the activity's layout has no view with the toolbar id.
         */
        public static void setToolbarTitle(BaseActivity activity, String title) {
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            if (toolbar == null) return;
            toolbar.setTitle(title);
            toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.colorTint));

            // Must come before getSupportActionBar. Until the toolbar is installed there may be no
            // action bar to set the up arrow on.
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar == null) return;
            // Only shows the up arrow. Handling the tap is left to the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }
}
