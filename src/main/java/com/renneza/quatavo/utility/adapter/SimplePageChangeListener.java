package com.renneza.quatavo.utility.adapter;

import androidx.viewpager.widget.ViewPager;

/**
 * Both callbacks are empty and final, so subclasses cannot override them.
 */
public class SimplePageChangeListener implements ViewPager.OnPageChangeListener {
	@Override
	public final void onPageScrollStateChanged(int position) {}

	@Override
	public final void onPageScrolled(int i, float v, int i2) {}

	@Override
	public void onPageSelected(int position) {}
}
