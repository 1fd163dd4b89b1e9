/*
 * Wraps a context in a theme overlay named by a style attribute. The overlay id is read from the
 * view attributes and the default style. If that id is nonzero and the context is not already a
 * ThemedContextWrapper with the same id, a new wrapper is created and a base theme taken from the
 * view attributes is applied on top of it.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.view.ThemedContextWrapper;

public final class ThemeOverlay {
    public static final int[] themeAttrs = new int[]{android.R.attr.theme, 2130904240};
    public static final int[] styleAttrs = new int[]{2130903840};

    public static Context wrap(Context context, AttributeSet attr, int defStyleAttr,
                               int defStyleRes) {
        // Check if we should wrap the Context with an overlay theme
        int themeOverlayId = 0;
        TypedArray a = context.obtainStyledAttributes(attr, styleAttrs, defStyleAttr, defStyleRes);
        themeOverlayId = a.getResourceId(0, 0);
        a.recycle();

        // This check prevents wrapping again when the context already carries the same overlay.
        boolean contextHasOverlay = context instanceof ThemedContextWrapper
                && ((ThemedContextWrapper) context).themeResId == themeOverlayId;
        if (themeOverlayId != 0 && !contextHasOverlay) {

            // Base theme for the overlay: the first attribute, else the second one
            int baseThemeId = 0;
            a = context.obtainStyledAttributes(attr, themeAttrs);
            baseThemeId = a.getResourceId(0, 0);
            int selectedTheme = a.getResourceId(1, 0);
            if (baseThemeId == 0) {
                baseThemeId = selectedTheme;
            }
            a.recycle();

            context = new ThemedContextWrapper(context, themeOverlayId);
            if (baseThemeId != 0) {
                context.getTheme().applyStyle(baseThemeId, true);
            }
        }

        // When there is no overlay, the given context is returned unchanged.
        return context;
    }
}
