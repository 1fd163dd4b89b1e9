/*
 * Compound status view: the constructor inflates the status layout into itself, keeps handles to
 * the number badge, its text and the clickable area, and starts dimmed with the badge hidden.
 * setTint swaps colour, circle shape, icon and label for a threat level, and animateNumber fades
 * the badge in or hides it, passing this view and the number to a listener. Clickability is routed
 * to the inner clickable area, not this view.
 */
package com.renneza.quatavo.utility.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import c0.a_2;

import listeners.StatusImageAnimatorListener;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.android.R;

import p0.d_2;

public class StatusImage extends RelativeLayout {
    public View rootView;
    public RelativeLayout numberLayout;
    public TextView numberText;
    public RelativeLayout clickLayout;

    public StatusImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as root and attachToRoot true, inflate returns this view, so rootView is the
        // StatusImage and the lookups below search its inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_status, this, true);

        numberLayout = rootView.findViewById(R.id.mNum);
        numberText = rootView.findViewById(R.id.mNumText);
        clickLayout = rootView.findViewById(R.id.mClickable);

        rootView.setAlpha(0.2f);
        numberLayout.setAlpha(0f);

        // Goes through the override below, so clickLayout must already be found.
        setClickable(false);
    }

    // Fades the number badge in (with the given text) or hides it immediately
    public final void animateNumber(String number, boolean show) {
        if (number != null && show)
            setNumber(number);
        // Hiding uses duration 0, so the badge vanishes at once; text changes only when showing a
        // non-null number, so hiding keeps the old text.
        numberLayout.animate().alpha(show ? 1 : 0).setDuration(show ? 500 : 0).setListener(new StatusImageAnimatorListener(this, number));
    }

    @Override
    public void setClickable(boolean bool) {
        clickLayout.setClickable(bool);
    }

    public void setNumber(String number) {
        numberText.setText(number);
    }

    public void setTint(DeviceStatus.ThreatLevel level) {
        int tint;
        int shape;
        int image;
        int text;
        // Any level other than Warning or Threat, including null, gets the safe green set.
        if (level == DeviceStatus.ThreatLevel.Warning) {
            tint = R.color.accentOrange;
            shape = R.drawable.circle_warning;
            image = R.drawable.vector_warning;
            text = R.string.warning;
        } else if (level == DeviceStatus.ThreatLevel.Threat) {
            tint = R.color.accentRed;
            shape = R.drawable.circle_threats;
            image = R.drawable.vector_threats;
            text = R.string.threats;
        } else {
            tint = R.color.accentGreen;
            shape = R.drawable.circle_safe;
            image = R.drawable.vector_safe;
            text = R.string.safe;
        }

        numberText.setBackgroundResource(shape);
        ((AppCompatImageView) rootView.findViewById(R.id.mImage)).setImageResource(image);
        d_2.a(((AppCompatImageView) rootView.findViewById(R.id.mImage)), ColorStateList.valueOf(a_2.b(getContext(), tint)));
        ((TextView) rootView.findViewById(R.id.mText)).setTextColor(a_2.b(getContext(), tint));
        ((TextView) rootView.findViewById(R.id.mText)).setText(text);
    }
}
