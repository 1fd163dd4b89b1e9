/*
 * Feeds a spinner's language list from a list of LocaleItem pairs, each a Locale with a flag icon
 * resource. Every row shows the locale's name in its own language, capitalized, next to its icon.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsGeneral;

import java.util.ArrayList;
import java.util.Locale;

import app.util.AndroidUtils;

public final class LocaleAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Both fields start null and must be assigned before the adapter is attached; getCount and
     * getView use them directly.
     */
    public ArrayList<LocaleItem> items = null;
    public SettingsGeneral activity = null;

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_spinner_dropdown_locale, null);

        TextView label = convertView.findViewById(R.id.label);
        AppCompatImageView icon = convertView.findViewById(R.id.icon);
        // The name is shown in the locale's own language, so German appears as "Deutsch" whatever
        // the device language is, and capitalize raises a lowercase first letter.
        label.setText(AndroidUtils.capitalize(items.get(position).locale.getDisplayName(items.get(position).locale)));
        icon.setImageResource(items.get(position).iconRes);

        return convertView;
    }

    public final static class LocaleItem {
        public final Locale locale;
        public final int iconRes;

        public LocaleItem(Locale locale, int iconRes) {
            this.locale = locale;
            this.iconRes = iconRes;
        }
    }
}
