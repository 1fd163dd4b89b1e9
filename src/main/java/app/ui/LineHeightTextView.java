/*
 * Adds line-height support to text appearances. When a text appearance is applied and a boolean
 * theme flag allows it, a line height is read from the appearance style and set on the view.
 * resolveDimensionPixelSize handles both direct dimensions and theme references.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import n.z_2;

public final class LineHeightTextView extends z_2 {
    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Tries each attribute in order and stops at the first non-negative pixel size. It returns -1
     * when no attribute gives one.
     */
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... attrs) {
        int result = -1;
        for (int index = 0; index < attrs.length && result < 0; index++) {
            int attr = attrs[index];
            TypedValue typedValue = new TypedValue();
            if (typedArray.getValue(attr, typedValue) && typedValue.type == 2) {
                // The value is a theme attribute reference, resolve it against the current theme
                TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                result = obtainStyledAttributes.getDimensionPixelSize(0, -1);
                obtainStyledAttributes.recycle();
            } else {
                result = typedArray.getDimensionPixelSize(attr, -1);
            }
        }
        return result;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Boolean theme attribute (default true) deciding whether the appearance's line height is applied
        if (y2.b_2.b(context, 2130904213, true)) {
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(resId, f2.a_2.u);
            // Indices 1 and 2 of the styleable array are tried in that order. A negative result
            // leaves the current line height as it is.
            int dimensionPixelSize = resolveDimensionPixelSize(getContext(), obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            if (dimensionPixelSize >= 0) {
                setLineHeight(dimensionPixelSize);
            }
        }
    }
}
