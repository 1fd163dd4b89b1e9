package runnables;

import com.renneza.quatavo.activity.settings.SettingsProtection;

/**
 * Posted when SettingsProtection is opened with "run_scan": starts the signature check as a tap
 * on its button would.
 */
public final class DelayedActionRunnable implements Runnable {
    public final int kind;
    public final SettingsProtection settingsProtection;

    public DelayedActionRunnable(int kind, SettingsProtection settingsProtection) {
        this.kind = kind;
        this.settingsProtection = settingsProtection;
    }

    @Override
    public void run() {
        settingsProtection.submitLink.performClick();
    }
}
