package com.renneza.quatavo.utility.adapter;

import androidx.viewpager.widget.ViewPager;

/**
 * Page-change listener whose subclasses bind the page that was selected.
 */
public class SimplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	@Override
	public final void onPageSelected(int position) {
		bindItem(position);
	}

	public void bindItem(int position) {}
}
