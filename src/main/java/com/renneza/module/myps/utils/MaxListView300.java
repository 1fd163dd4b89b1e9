/*
 * ListView that caps its own height at 70% of the display height, read once in the constructor, by
 * rewriting the height spec passed to onMeasure.
 */
package com.renneza.module.myps.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;

public class MaxListView300 extends ListView {
    /**
     * The 300 is replaced in the constructor; for example, a 2000-pixel-tall display gives
     * (int)(2000 * 0.7) = 1400.
     */
    public int maxListHeight = 300;

    public MaxListView300(Context context, AttributeSet attrs) {
        super(context, attrs);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxListHeight = (int) ((double) size.y * 0.7d);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxListHeight, MeasureSpec.AT_MOST);
            // An UNSPECIFIED spec, or any spec larger than the cap, becomes AT_MOST cap. For
            // example, EXACTLY 1800 with a cap of 1400 turns into AT_MOST 1400, while EXACTLY 1000
            // is kept.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    || MeasureSpec.getSize(heightMeasureSpec) > maxListHeight) {
                heightMeasureSpec = customHeightMeasureSpec;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
