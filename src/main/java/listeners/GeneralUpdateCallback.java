package listeners;

import android.content.Context;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsGeneral;

import billing.BaseActivity;
import hooks.UpdateCallback;
import localization.LocaleHelper;

import java.lang.ref.WeakReference;

/**
 * The update check's host in the general settings: re-enables the check button and hides the
 * progress when a check ends or its dialog shows.
 */
public final class GeneralUpdateCallback implements UpdateCallback {
    /** isAllowed reads the weak reference, while the settings button methods use the strong field. */
    public final WeakReference<SettingsGeneral> state;
    public final SettingsGeneral store;

    public GeneralUpdateCallback(SettingsGeneral settingsGeneral) {
        this.store = settingsGeneral;
        this.state = new WeakReference<SettingsGeneral>(settingsGeneral);
    }

    @Override
    public boolean isAllowed() {
        try {
            return !Settings.isDeviceExcluded((Context) this.state.get());
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    @Override
    public String getLanguage() {
        return LocaleHelper.getLanguage();
    }

    @Override
    public void onDialogShown() {
        BaseActivity activity = this.store;
        activity.findViewById(R.id.update_btn).setEnabled(true);
        // 4 is View.INVISIBLE, so the loading view still takes its space in the layout.
        activity.findViewById(R.id.loading).setVisibility(4);
    }

    @Override
    public void onComplete() {
        BaseActivity activity = this.store;
        activity.findViewById(R.id.update_btn).setEnabled(true);
        activity.findViewById(R.id.loading).setVisibility(4);
    }
}
