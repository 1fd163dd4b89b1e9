/*
 * Acts as the dismiss listener for the update dialog. When the ignore checkbox is ticked, it puts
 * the offered versionCode at the front of the manager's ignore list. It then saves the whole list
 * to "ignore_version_codes", joined with the same separator that UpdateManager splits on.
 */
package app.updater;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;

import model.UpdateInfo;

public final class IgnoreVersionListener implements DialogInterface.OnDismissListener {

    public final UpdateManager updater;
    public final AppCompatCheckBox checkBox;
    public final UpdateInfo updateInfo;

    public IgnoreVersionListener(UpdateManager updater, AppCompatCheckBox checkBox, UpdateInfo updateInfo) {
        this.updater = updater;
        this.checkBox = checkBox;
        this.updateInfo = updateInfo;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        UpdateManager updater = this.updater;
        if (this.checkBox.isChecked()) {
            ArrayList<String> arrayList = updater.ignoredVersionCodes;
            // The code is added to the manager's shared in-memory list, so later checks through
            // the same manager skip it without rereading preferences; duplicates are not filtered.
            arrayList.add(0, String.valueOf(this.updateInfo.versionCode));
            updater.prefsHolder.prefs.edit().putString("ignore_version_codes", TextUtils.join("‚‗‚", arrayList)).apply();
        }
    }
}
