/*
 * Spinner that caps its dropdown at 280 dp. After each setAdapter call it reads the framework's
 * private mPopup field through reflection and sets that popup's height.
 */
package com.renneza.quatavo.utility.view;

import app.util.AndroidUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Field;

@SuppressLint("AppCompatCustomView")
public class MaxHeightSpinner extends Spinner {

	public MaxHeightSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		try {
			Field field = Spinner.class.getDeclaredField("mPopup");
			field.setAccessible(true);
			ListPopupWindow listPopupWindow = (ListPopupWindow) field.get(this);
			listPopupWindow.setHeight(AndroidUtils.dpToPx(getContext(), 280.0));
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}
}
