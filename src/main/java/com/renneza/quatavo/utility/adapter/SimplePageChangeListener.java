package com.renneza.quatavo.utility.adapter;

import B0.b_2;

/**
 * Both callbacks are empty and final, so subclasses cannot override them.
 */
public class SimplePageChangeListener implements b_2.h {
	@Override
	public final void a(int position) {}

	@Override
	public final void c(float v, int i, int i2) {}
}
