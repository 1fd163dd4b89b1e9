/*
 * Supplies spinner rows from a fixed array of OptionItems, each a label, an int value and an
 * enabled flag. The adapter draws the label and colours it by the flag; value travels with the
 * item returned by getItem.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityLogs;

import androidx.core.content.ContextCompat;

public final class OptionsAdapter extends BaseAdapter implements ListAdapter {
    public final ActivityLogs activity;
    public final OptionItem[] options;

    public OptionsAdapter(ActivityLogs activity, OptionItem[] options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public int getCount() {
        return this.options.length;
    }

    @Override
    public Object getItem(int position) {
        return this.options[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell options apart; position is the only key.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_spinner_dropdown, null);

        TextView label = convertView.findViewById(R.id.label);
        label.setText(options[position].label);
        // Enabled options are drawn blue and disabled ones grey; the flag changes only the colour
        // here.
        label.setTextColor(ContextCompat.getColor(activity, options[position].enabled ? R.color.blue : R.color.grey));
        return convertView;
    }

    public final static class OptionItem {
        public final int value;
        public final String label;
        public final boolean enabled;

        public OptionItem(String label, int value, boolean enabled) {
            this.value = value;
            this.label = label;
            this.enabled = enabled;
        }
    }
}
