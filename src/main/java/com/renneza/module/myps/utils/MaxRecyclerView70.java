/*
 * Caps a RecyclerView's measured height at 70% of the default display's height. The cap is
 * computed once, when the view is inflated.
 */
package com.renneza.module.myps.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

public class MaxRecyclerView70 extends RecyclerView {

    public int maxHeight = 400;

    public MaxRecyclerView70(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // criancando display, utilizando DefaultDisplay.
        Display d = windowManager.getDefaultDisplay();
        // obtém o tamanho da tela
        Point p = new Point();
        d.getSize(p);
        // limita a 70% da altura da tela
        maxHeight = (int) (p.y * 0.7);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // If measuring throws, the catch measures again with heightSpec as it then stands, which
        // may already be the capped spec.
        try {
            int newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

            // MeasureSpec ints hold the mode in the top bits, and AT_MOST makes the int negative.
            // So every EXACTLY or UNSPECIFIED spec is swapped for AT_MOST maxHeight, and so is any
            // AT_MOST spec with a larger size.
            if (heightSpec > newHeightSpec) {
                heightSpec = newHeightSpec;
            }
            super.onMeasure(widthSpec, heightSpec);
        }catch (Exception ignored){
            super.onMeasure(widthSpec, heightSpec);
        }
    }
}
