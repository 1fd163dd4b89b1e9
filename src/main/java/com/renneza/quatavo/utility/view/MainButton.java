/*
 * Compound button inflated from main_button. Its inner frame receives clicks, enabled state and
 * the background, and the title view holds the label and the optional icon. setMode restyles both
 * for a Mode, either at once or with a 300 ms text-color animation and a background cross-fade.
 * setStatus picks that Mode from DeviceStatus's risk level.
 */
package com.renneza.quatavo.utility.view;

import app.scan.ThreatScanner;

import androidx.core.content.ContextCompat;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;

public class MainButton extends LinearLayout {

	public final View view;
	/** The inner clickable frame: clicks, enabled state and performClick go to it. */
	public final View clickArea;
	/**
	 * Null until the first setMode, so that first call always restyles.
	 */
	public MainButton.Mode mode;

	public boolean colorModeGreen = true;

	public MainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.view = LayoutInflater.from(context).inflate(R.layout.main_button, this, true);
		this.clickArea = view.findViewById(R.id.frame);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		clickArea.setOnClickListener(listener);
	}

	@Override
	public boolean performClick() {
		return clickArea.performClick();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		clickArea.setEnabled(enabled);
	}

	public final void setMode(MainButton.Mode mode, boolean instant) {
		View view = this.view;
		// A repeated mode returns early, so a colorModeGreen change shows only when setMode next
		// gets a different mode.
		if (this.mode == mode)
			return;
		this.mode = mode;

		// These defaults remain only for Green, because every other mode overwrites both; with
		// colorModeGreen false, Green looks the same as Blue.
		int background = colorModeGreen ? R.drawable.main_button : R.drawable.free_button;
		int text_color = colorModeGreen ? R.color.text_green_light : R.color.white;

		if (mode == Mode.Orange) {
			background = R.drawable.main_button_warning;
			text_color = R.color.text_orange_light;
		} else if (mode == Mode.Red) {
			background = R.drawable.main_button_danger;
			text_color = R.color.text_red_light;
		} else if (mode == Mode.Blue) {
			background = R.drawable.free_button;
			text_color = R.color.white;
		} else if (mode == Mode.Disabled) {
			background = R.drawable.main_button_disabled;
			text_color = android.R.color.white;
		}

		if (instant) {
			((TextView) view.findViewById(R.id.title)).setTextColor(ContextCompat.getColor(getContext(), text_color));
			view.findViewById(R.id.frame).setBackground(ContextCompat.getDrawable(getContext(), background));
		} else {
			// @formatter:off
            final TextView tv =  view.findViewById(R.id.title);
            final int color = ContextCompat.getColor(getContext(), text_color);
            // The fade starts from the title's current text color, not from the old mode's color
            // resource.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), tv.getCurrentTextColor(), color);
            colorAnimation.addUpdateListener(animator -> tv.setTextColor((Integer) animator.getAnimatedValue()));
            colorAnimation.setDuration(300); // milliseconds
            colorAnimation.start();

            View frame =  view.findViewById(R.id.frame);
            Drawable drawable = ContextCompat.getDrawable(getContext(), background);

            // The frame's current background becomes the first layer, so after repeated animated
            // changes it may itself be an earlier TransitionDrawable.
            Drawable[] layers = new Drawable[]{frame.getBackground(), drawable};
            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
            // Cross-fading makes the old layer fade out while the new one fades in, instead of
            // drawing the new one over the old.
            transitionDrawable.setCrossFadeEnabled(true);

            frame.setBackground(transitionDrawable);
            transitionDrawable.startTransition(300);
			// @formatter:on
		}
	}

	public final void setTextIcon(int resourceId, int dPadding, int tint) {
		TextView textView = view.findViewById(R.id.title);
		// The icon goes left of the title; a resourceId of 0 removes it.
		textView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);

		// A negative dPadding or tint leaves the current padding or color as it is; tint is a
		// color resource id, applied with SRC_IN so the icon keeps its shape in that color.
		if (dPadding >= 0)
			textView.setCompoundDrawablePadding(dPadding);
		if (tint >= 0) {
			for (Drawable drawable : textView.getCompoundDrawables()) {
				if (drawable != null) {
					drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(textView.getContext(), tint), PorterDuff.Mode.SRC_IN));
				}
			}
		}
	}

	public final void setTextPadding(int left, int top, int right, int bottom) {
		// Clearing the minimum height lets small padding actually shrink the button.
		view.findViewById(R.id.frame).setMinimumHeight(0);
		view.findViewById(R.id.title).setPadding(left, top, right, bottom);
	}

	public final void setStatus(ThreatScanner.ScanScope rootMode, boolean instant) {
		// The switch uses the ordinal: 0 gives Green, 2 and 3 give Red, and any other value, such
		// as 1, gives Orange.
		int status = DeviceStatus.instance.getRiskLevel(rootMode).ordinal();
		switch (status) {
			case 0:
				setMode(Mode.Green, instant);
			break;
			case 2:
			case 3:
				setMode(Mode.Red, instant);
			break;
			default:
				setMode(Mode.Orange, instant);
			break;
		}
	}

	public Mode getMode() {
		return mode;
	}

	public String getText() {
		return ((TextView) view.findViewById(R.id.title)).getText().toString();
	}

	public void setColorModeGreen(boolean green) {
		colorModeGreen = green;
	}

	public void setText(String text) {
		((TextView) view.findViewById(R.id.title)).setText(text);
	}

	public enum Mode {
		Green, Orange, Red, Blue, Disabled
	}
}
