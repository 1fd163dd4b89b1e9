package app.worker;

import com.renneza.module.myps.activity.MYPSActivate;

import ui.common.UiUtils;

/**
 * Hides the keyboard of MYPSActivate (posted after its dialog is dismissed).
 */
public final class KeyboardTask implements Runnable {
    public final MYPSActivate activate;

    public KeyboardTask(MYPSActivate activate) {
        this.activate = activate;
    }

    @Override
    public void run() {
        activate.getClass();
        UiUtils.hideKeyboard(activate);
        return;
    }
}
