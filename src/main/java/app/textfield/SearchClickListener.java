package app.textfield;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.CustomDialogBuilder;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsGeneral;
import com.renneza.quatavo.utility.adapter.LocaleAdapter;

import localization.LocaleHelper;

/**
 * Click handler picked by kind; target must be the type its case casts to.
 * 8: SettingsGeneral's language row opens the language list; a pick switches the app language.
 */
public final class SearchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SearchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 8: {
                final SettingsGeneral settingsGeneral = (SettingsGeneral) target;
                CustomDialogBuilder builder = new CustomDialogBuilder(settingsGeneral);
                builder.showTitle(R.string.settings_language);
                builder.setListAdapter(settingsGeneral.languageList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                        LocaleHelper.setLanguage(((LocaleAdapter.LocaleItem) settingsGeneral.languageList.getItem(position)).locale.getLanguage());
                    }
                });
                builder.addDismissButton(android.R.string.cancel);
                builder.showDialog();
                break;
            }
        }
    }
}
