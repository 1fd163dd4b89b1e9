/*
 * Builds a new dialog on each tap that lists the settings screen's languageList adapter. Tapping
 * an entry reads that entry's LocaleItem and passes its locale's language code to
 * LocaleHelper.setLanguage. The cancel button only dismisses the dialog.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.CustomDialogBuilder;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsGeneral;
import com.renneza.quatavo.utility.adapter.LocaleAdapter;

import localization.LocaleHelper;

/**
 * The language row of the general settings opens the language list; a pick switches the app
 * language.
 */
public final class LanguageClickListener implements View.OnClickListener {
    public final SettingsGeneral settingsGeneral;

    public LanguageClickListener(SettingsGeneral settingsGeneral) {
        this.settingsGeneral = settingsGeneral;
    }

    @Override
    public void onClick(View view) {
        CustomDialogBuilder builder = new CustomDialogBuilder(settingsGeneral);
        builder.showTitle(R.string.settings_language);
        builder.setListAdapter(settingsGeneral.languageList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The position is looked up in the same adapter the dialog shows, so the row and
                // the locale match. getLanguage returns only the language code, so a Portuguese
                // locale for Brazil yields "pt" and any country part is dropped.
                LocaleHelper.setLanguage(((LocaleAdapter.LocaleItem) settingsGeneral.languageList.getItem(position)).locale.getLanguage());
            }
        });
        builder.addDismissButton(android.R.string.cancel);
        builder.showDialog();
    }
}
