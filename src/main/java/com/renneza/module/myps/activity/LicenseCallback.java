/*
 * Handles the user-profile result that MYPSMain receives and decides whether to ask the server to
 * assign a license. Errors either close the screen with a toast or, for an unauthorized response,
 * show the offline dialog. On success it shows the user's email. When the session holds an
 * activation that is neither free nor Google Play, it only reloads the license views. When the
 * activation is missing, free or Google Play, it sends a verify request through RefreshCallback,
 * unless the request times stored in preferences show too many recent attempts.
 */
package com.renneza.module.myps.activity;

import app.dialog.DialogActionListener;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import callbacks.UserDetailsListener;
import com.renneza.quatavo.R;
import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.SessionStore;
import exceptions.ApiException;
import exceptions.RequestException;
import exceptions.UnauthorizedException;
import model.AccountInfo;
import model.UserDetails;
import ui.common.UiUtils;

public final class LicenseCallback implements UserDetailsListener {
    public final MYPSMain activity;

    public LicenseCallback(MYPSMain mYPSMain) {
        this.activity = mYPSMain;
    }

    @Override
    public final void onError(Throwable th) {
        MYPSMain mYPSMain = this.activity;
        if (mYPSMain.isActive()) {
            th.printStackTrace();
            if ((th instanceof ApiException) || (th instanceof RequestException)) {
                UiUtils.ToastHelper.showToast(mYPSMain, mYPSMain.getString(R.string.sync_auth_error));
                mYPSMain.finishActivity(true);
            } else if (th instanceof UnauthorizedException) {
                // Errors matching neither type check are only printed; unauthorized ones get the
                // offline dialog, and a failure to show it closes the screen.
                try {
                    LicenseManager.showOfflineDialog(mYPSMain, true, new ActionClickListener(3, this), new DialogActionListener(4, this));
                } catch (Exception e) {
                    e.printStackTrace();
                    mYPSMain.finishActivity(true);
                }
            }
        }
    }

    @Override
    public final void onDetails(UserDetails profile) {
        MYPSMain mYPSMain = this.activity;
        if (mYPSMain.isActive()) {
            mYPSMain.userEmail.setText(String.format(mYPSMain.getString(R.string.manual_activation_username), new Object[]{profile.getEmail()}));
            try {
                AccountInfo activation = mYPSMain.getAccountManager().session.getActivation();
                if (activation.isFree() || activation.isGooglePlay()) {
                    // Throwing here sends free and Google Play activations into the same catch
                    // block as a session with no activation, where a null from getActivation makes
                    // isFree throw.
                    throw new NullPointerException("Perform FREE/GPLAY license activation");
                }
                mYPSMain.refreshLicense(false);
                MYPSPagerAdapter.Licenses licenses = mYPSMain.licensesPage;
                if (licenses != null) {
                    licenses.loadLicenses();
                }
            } catch (NullPointerException unused) {
                SessionStore sessionStore = mYPSMain.getAccountManager().session;
                ArrayList<Long> requestTimes;
                int i = 0;
                try {
                    String string = sessionStore.prefs.getString("last_time_assign_gplay_request", "");
                    String[] split = TextUtils.split(string, "‚‗‚");
                    requestTimes = new ArrayList<>();
                    for (String part : split) {
                        // A stored value that fails to parse is discarded as a whole by the catch
                        // below, leaving an empty history.
                        requestTimes.add(Long.valueOf(Long.parseLong(part)));
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    requestTimes = new ArrayList<>();
                }
                // Skip a new assignment request if two of the last five were made within three hours
                int i2 = 0;
                // Only the five newest timestamps are checked. Example: with entries one and two
                // hours old, the count reaches 2 at the second entry, so the display is refreshed
                // and no request is sent. With entries one, four and five hours old, the count
                // stays at 1 and a request goes out.
                while (i < Math.min(requestTimes.size(), 5)) {
                    if (System.currentTimeMillis() - ((Long) requestTimes.get(i)).longValue() <= TimeUnit.HOURS.toMillis(3)) {
                        i2++;
                    }
                    if (i2 >= 2) {
                        mYPSMain.refreshLicense(false);
                        MYPSPagerAdapter.Licenses licenses2 = mYPSMain.licensesPage;
                        if (licenses2 != null) {
                            licenses2.loadLicenses();
                            return;
                        }
                        return;
                    }
                    i++;
                }
                requestTimes.add(0, Long.valueOf(System.currentTimeMillis()));
                // Drops the oldest entry once the list passes ten.
                if (requestTimes.size() > 10) {
                    requestTimes.remove(requestTimes.size() - 1);
                }
                mYPSMain.getAccountManager().session.prefs.edit().putString("last_time_assign_gplay_request", TextUtils.join("‚‗‚", requestTimes)).apply();
                mYPSMain.getAccountManager().verifyLicense(true, false, true, new RefreshCallback(mYPSMain));
            }
        }
    }
}
