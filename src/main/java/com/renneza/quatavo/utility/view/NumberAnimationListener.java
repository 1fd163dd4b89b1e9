/*
 * Completes a MenuIcon badge fade. The new text is set when the fade starts and again at its end,
 * and visibility is applied only at the end, so a fade-out finishes before the badge hides. A null
 * number leaves the text as it is.
 */
package com.renneza.quatavo.utility.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class NumberAnimationListener extends AnimatorListenerAdapter {

	public final MenuIcon icon;
	public final String number;
	public final boolean visible;

	public NumberAnimationListener(MenuIcon icon, String number, boolean visible) {
		this.icon = icon;
		this.number = number;
		this.visible = visible;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		if (number != null)
			icon.setNumber(number);
		icon.number.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
		if (number != null)
			icon.setNumber(number);
	}
}
