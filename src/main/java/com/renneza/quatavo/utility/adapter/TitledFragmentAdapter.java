/*
 * Serves ViewPager pages from two parallel public lists that callers fill in matching order:
 * fragments gives the page count and each page, and titles gives the label at the same index.
 */
package com.renneza.quatavo.utility.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class TitledFragmentAdapter extends FragmentPagerAdapter {
	public final ArrayList<String> titles = new ArrayList<>();
	public final ArrayList<Fragment> fragments = new ArrayList<>();

	public TitledFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public final Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// Throws if titles holds fewer entries than fragments.
		return titles.get(position);
	}
}
