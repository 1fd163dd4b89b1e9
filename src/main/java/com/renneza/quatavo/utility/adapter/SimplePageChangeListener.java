package com.renneza.quatavo.utility.adapter;

import androidx.viewpager.widget.ViewPager;

/**
 * Page-change listener whose subclasses bind the page that was selected.
 */
public class SimplePageChangeListener implements ViewPager.OnPageChangeListener {
	@Override
	public final void onPageScrollStateChanged(int position) {}

	@Override
	public final void onPageScrolled(int i, float v, int i2) {}

	@Override
	public void onPageSelected(int position) {
		bindItem(position);
	}

	public void bindItem(int position) {}
}
