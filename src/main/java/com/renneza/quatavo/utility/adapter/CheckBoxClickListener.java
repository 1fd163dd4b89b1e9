/*
 * Forwards a click on the view it is attached to into the stored checkbox via performClick, which
 * toggles the box and runs the checkbox's own listeners; every mode value takes this same path.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.renneza.module.myps.activity.MYPSRegister;

public final class CheckBoxClickListener implements View.OnClickListener {
	public final int mode;
	public final AppCompatCheckBox checkBox;

	public CheckBoxClickListener(AppCompatCheckBox checkbox, int mode) {
		this.mode = mode;
		this.checkBox = checkbox;
	}

	@Override
	public final void onClick(View v) {
		AppCompatCheckBox checkBox = this.checkBox;
		switch(this.mode) {
			case 0:
				checkBox.performClick();
				return;
			default:
			int DEFAULT_INT = MYPSRegister.DEFAULT_INT;
				checkBox.performClick();
		}
	}
}
