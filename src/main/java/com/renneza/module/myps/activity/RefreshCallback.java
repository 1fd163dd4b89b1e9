/*
 * Once a license verification ends, successful or not, reloads the license display and, if it
 * exists, the licenses page, but only while MYPSMain is still active.
 */
package com.renneza.module.myps.activity;

import callbacks.SuccessCallback;

public final class RefreshCallback implements SuccessCallback {
    public final MYPSMain activity;

    public RefreshCallback(MYPSMain mYPSMain) {
        this.activity = mYPSMain;
    }

    @Override
    public final void onError(Throwable th) {
        // The stack trace is printed even when the activity is no longer active.
        th.printStackTrace();
        MYPSMain mYPSMain = this.activity;
        if (mYPSMain.isActive()) {
            mYPSMain.refreshLicense(false);
            MYPSPagerAdapter.Licenses licenses = mYPSMain.licensesPage;
            if (licenses != null) {
                licenses.loadLicenses();
            }
        }
    }

    @Override
    public final void onSuccess() {
        MYPSMain mYPSMain = this.activity;
        if (mYPSMain.isActive()) {
            mYPSMain.refreshLicense(false);
            MYPSPagerAdapter.Licenses licenses = mYPSMain.licensesPage;
            if (licenses != null) {
                licenses.loadLicenses();
            }
        }
    }
}
