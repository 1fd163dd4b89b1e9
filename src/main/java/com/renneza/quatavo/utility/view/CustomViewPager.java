/*
 * ViewPager whose swiping can be turned off with setPagingEnabled: when disabled it neither
 * intercepts nor consumes touches, so events go on to children and parents.
 */
package com.renneza.quatavo.utility.view;

import androidx.viewpager.widget.ViewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	public boolean pagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (pagingEnabled)
			return super.onInterceptTouchEvent(event);
		else
			return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (pagingEnabled) {
			try {
				// An IllegalArgumentException from the pager's touch handling is swallowed, and
				// the event is still reported as consumed.
				return super.onTouchEvent(event);
			} catch (IllegalArgumentException ignored) {
			}
			return true;
		} else
			return false;
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}
}
