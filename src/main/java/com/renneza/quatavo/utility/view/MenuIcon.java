/*
 * Status tile with an icon, a title and a number badge. It starts at 0.2 alpha with the badge
 * hidden and not clickable. setType recolors the icon, title and badge circle for a risk level,
 * and setNumberAnimated fades the badge through NumberAnimationListener. Clicks and the ripple
 * apply to the icon view only.
 */
package com.renneza.quatavo.utility.view;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;

public class MenuIcon extends LinearLayout {

	public final View root;
	public final ImageView icon;
	public final TextView title;
	public final TextView number;
	public final Context context;

	public DeviceStatus.RiskLevel type;

	public boolean clickable = false;

	public MenuIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		root = LayoutInflater.from(context).inflate(R.layout.menu_icon, this, true);

		this.context = context;
		title = root.findViewById(R.id.title);
		icon = root.findViewById(R.id.icon);
		number = root.findViewById(R.id.number);

		setAlpha(0.2f);
		number.setVisibility(INVISIBLE);
		setClickable(false);
	}

	public final void setNumberAnimated(String number, boolean show, boolean instant) {
		float alpha = show ? 1f : 0f;
		if (instant) {
			this.number.setAlpha(alpha);
			this.number.setVisibility(show ? VISIBLE : INVISIBLE);
		}

		// The instant branch always leaves the badge at the target alpha, so it ends here too: the
		// text is only updated, a null number keeps the old text, and no fade runs.
		if (this.number.getAlpha() == alpha) {
			if (number != null)
				setNumber(number);
			return;
		}

		// Otherwise the badge fades over 300 ms; the listener sets the text at start and end and
		// applies visibility only when the fade ends.
		this.number.animate()
				.alpha(alpha)
				.setDuration(300)
				.setListener(new NumberAnimationListener(this, number, show));
	}

	@Override
	public final boolean isClickable() {
		// Returns the flag set by setClickable, which never calls the superclass, so the layout's
		// own clickable state stays unchanged.
		return clickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
		icon.setClickable(clickable);
		icon.setFocusable(clickable);
		int resourceId;
		if (clickable) {
			TypedValue value = new TypedValue();
			Resources.Theme theme = context.getTheme();
			// A clickable icon gets the theme's borderless ripple background, and resource 0
			// clears it.
			theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);
			resourceId = value.resourceId;
		} else {
			resourceId = 0;
		}
		icon.setBackgroundResource(resourceId);
	}

	public void setNumber(String number) {
		this.number.setText(number);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		icon.setOnClickListener(listener);
	}

	public void setType(DeviceStatus.RiskLevel type) {
		// The tile restyles only when the level changes, so a first call with null keeps the
		// layout's default look; any level other than Warning or Threat, including null, gets the
		// green style.
		if (this.type != type) {
			int color;
			int circle;
			int icon;
			int title;
			if (type == DeviceStatus.RiskLevel.Warning) {
				color = R.color.text_orange_light;
				circle = R.drawable.bg_circle_orange;
				icon = R.drawable.warning;
				title = R.string.score_title_warning;
			} else if (type == DeviceStatus.RiskLevel.Threat) {
				color = R.color.text_red_light;
				circle = R.drawable.bg_circle_red;
				icon = R.drawable.virus;
				title = R.string.score_title_threat;
			} else {
				color = R.color.text_green_light;
				circle = R.drawable.bg_circle;
				icon = R.drawable.clean;
				title = R.string.score_title_ok;
			}

			this.number.setBackgroundResource(circle);
			this.icon.setImageResource(icon);
			ImageViewCompat.setImageTintList(this.icon, ColorStateList.valueOf(ContextCompat.getColor(getContext(), color)));
			this.title.setText(title);
			this.title.setTextColor(ContextCompat.getColor(getContext(), color));
		}
		this.type = type;
	}
}
