/*
 * Reports the result of an activation removal on the main screen: success shows a confirmation
 * toast and then refreshes the screen, while failure only shows the error toast.
 */
package com.renneza.module.myps.activity;

import com.renneza.quatavo.android.R;

import callbacks.VoidCallback;
import ui.UiHelper;

public class MYPSMainCallback implements VoidCallback {

    public final MYPSMain main;

    public MYPSMainCallback(MYPSMain main) {
        this.main = main;
    }

    @Override
    public void onSuccess() {
        UiHelper.MessageToaster.show(main, main.getString(R.string.myps_activation_removed));
        main.refresh();
    }

    @Override
    public void onFailure(Throwable e) {
        UiHelper.MessageToaster.show(main, main.getString(R.string.myps_error));
    }
}
