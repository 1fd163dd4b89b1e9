/*
 * RecyclerView that caps its own height at half the display height, read once in the constructor,
 * by rewriting the height spec passed to onMeasure.
 */
package com.renneza.module.myps.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

public class MaxRecyclerView50 extends RecyclerView {
    /**
     * The 200 is replaced in the constructor; for example, a 2000-pixel-tall display gives
     * (int)(2000 * 0.5) = 1000.
     */
    public int maxRecyclerHeight = 200;

    public MaxRecyclerView50(Context context, AttributeSet attrs) {
        super(context, attrs);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxRecyclerHeight = (int) ((double) size.y * 0.5d);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxRecyclerHeight, MeasureSpec.AT_MOST);
            // An UNSPECIFIED spec, or any spec larger than the cap, becomes AT_MOST cap. For
            // example, EXACTLY 1800 with a cap of 1000 turns into AT_MOST 1000, while AT_MOST 600
            // is kept as it is.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    || MeasureSpec.getSize(heightMeasureSpec) > maxRecyclerHeight) {
                heightMeasureSpec = customHeightMeasureSpec;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
