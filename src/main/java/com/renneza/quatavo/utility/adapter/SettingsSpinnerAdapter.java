/*
 * Supplies spinner rows from its own items list rather than ArrayAdapter's internal storage:
 * getCount, getItem and both view methods read items, and each row shows getItem's string in the
 * simple_spinner_dropdown_item layout. The nested ItemSelectedListener can drop the first entry as
 * a hint, and hintRemoved limits that to one removal.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsScan;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class SettingsSpinnerAdapter extends ArrayAdapter<String> {

	public boolean hintRemoved = false;
	public final LayoutInflater inflater;

	public final ArrayList<Object> items;

	public SettingsSpinnerAdapter(SettingsScan activity, ArrayList items) {
		super(activity, android.R.layout.simple_spinner_dropdown_item);
		this.inflater = LayoutInflater.from(activity);
		// The LinkedHashSet drops duplicates but keeps first-seen order, so [A, B, A] becomes [A,
		// B]; the result is a new list, so edits to items leave the caller's list alone.
		this.items = new ArrayList<>(new LinkedHashSet<>(items));
		// With the flag set here, the listener removes nothing until hintRemoved is false again.
		this.hintRemoved = true;
	}

	@Override
	public final String getItem(int position) {
		String item;
		if (items.get(position) instanceof String) {
			item = (String) items.get(position);
		} else {
			item = items.get(position).toString();
		}
		return item;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);

		TextView vTitle = convertView.findViewById(R.id.text);
		vTitle.setText(getItem(position));

		return convertView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);

		TextView vTitle = convertView.findViewById(R.id.text);
		vTitle.setText(getItem(position));

		return convertView;
	}

	// Drops the leading hint entry once a real item is chosen, if it is still there.
	public static class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public int position;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			this.position = position;
			// Position 0 is the hint slot, so selecting it never triggers removal.
			if (position > 0) {
				try {
					SettingsSpinnerAdapter adapter = (SettingsSpinnerAdapter) parent.getAdapter();
					boolean removedHint = false;
					if (!adapter.hintRemoved) {
						// The flag is set before setSelection, so any selection event that call
						// raises finds the hint already gone and removes nothing more.
						adapter.hintRemoved = true;
						removedHint = true;
						adapter.items.remove(0);
						adapter.notifyDataSetChanged();
					}

					if (removedHint) {
						// After the removal every item shifts down one slot, so index 3 becomes 2
						// and the same item stays selected; the stored position follows.
						parent.setSelection(this.position = (position -= 1));
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public final void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
