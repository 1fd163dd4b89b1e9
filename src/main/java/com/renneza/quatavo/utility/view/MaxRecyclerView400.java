/*
 * RecyclerView that limits its measured height to 70% of the display height read once in the
 * constructor; a 2000 px display gives 1400 px.
 */
package com.renneza.quatavo.utility.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

public class MaxRecyclerView400 extends RecyclerView {

	public int maxHeight = 400;

	public MaxRecyclerView400(Context context, AttributeSet attrs) {
		super(context, attrs);

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		maxHeight = (int) (size.y * 0.7);
	}

	@Override
	public final void onMeasure(int widthSpec, int heightSpec) {
		try {
			int newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
			// The packed spec ints are compared, so only an AT_MOST limit above maxHeight is
			// replaced, as AT_MOST 1800 becomes AT_MOST 1400; EXACTLY and UNSPECIFIED specs have
			// smaller mode bits and pass through.
			super.onMeasure(widthSpec, heightSpec <= newHeightSpec ? heightSpec : newHeightSpec);
		} catch (IndexOutOfBoundsException e) {
			// On this error the measure is retried with the parent's unmodified spec.
			super.onMeasure(widthSpec, heightSpec);
		}
	}
}
