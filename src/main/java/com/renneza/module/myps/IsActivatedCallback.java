/*
 * Handles the reply to checking whether this device's stored activation is still valid on the
 * server. Each reply's time is put at the front of a list saved to preferences, and the last entry
 * is dropped once the list passes ten. A valid license tied to this device's id overwrites the
 * stored activation, while any other successful reply clears it. Error codes decide between
 * clearing the activation, marking the token expired, or refreshing the session once and
 * re-running checkLicense. Apart from the hand-off to checkLicense, every path ends by calling
 * listener.refreshStatus when a listener is set.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import dto.ActivationResponse;

import dto.ErrorResponse;

import exceptions.ApiException;

import exceptions.UnauthorizedException;

import model.AccountInfo;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import billing.StatusRefreshTask;
import ui.common.UiUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class IsActivatedCallback implements Callback<ActivationResponse> {
    /**
     * Holds request times in milliseconds, newest first.
     */
    public final ArrayList timestamps;
    public final SessionStore licenseStore;
    public final Context context;
    public final StatusRefreshTask listener;
    public final boolean retry;
    public final boolean notify;

    public IsActivatedCallback(ArrayList timestamps, SessionStore licenseStore, Context context, StatusRefreshTask listener, AccountInfo account, boolean retry, boolean notify) {
        this.timestamps = timestamps;
        this.licenseStore = licenseStore;
        this.context = context;
        this.listener = listener;
        this.retry = retry;
        this.notify = notify;
    }

    @Override
    public void onResponse(Call<ActivationResponse> call, Response<ActivationResponse> response) {
        Long now = System.currentTimeMillis();
        ArrayList<Long> $timestamps = this.timestamps;
        // Example: with ten entries already held, the new time makes eleven and the oldest, at the
        // end, is removed.
        $timestamps.add(0, now);
        if ($timestamps.size() > 10) {
            $timestamps.remove($timestamps.size() - 1);
        }
        // The times are joined with a fixed separator and stored under
        // last_time_is_activated_request before the reply is examined, so failed replies are
        // recorded too.
        licenseStore.prefs.edit().putString("last_time_is_activated_request", TextUtils.join("‚‗‚", $timestamps)).apply();

        okhttp3.Response httpResponse = response.raw();
        if (httpResponse.isSuccessful()) {
            ActivationResponse body = response.body();
            if (body != null && body.success) {
                ActivationResponse.Data license = body.data;
                if (license.license.isValid()) {
                    String deviceId = license.device;
                    // A null device id or one for another device falls through to clearActivation
                    // below.
                    if (deviceId != null && deviceId.equals(UiUtils.getDeviceInfo())) {
                        /*
                         * Override local device subscription
                         */
                        try {
                            AccountInfo account = new AccountInfo(license.id, license.license.getId(), license.license.getKey(),
                                    license.token, license.license.getProduct(), license.license.getType(), license.license.getName(),
                                    license.license.getExpires(), license.license.getVersion(), license.license.isTrial(),
                                    license.license.isActive());
                            licenseStore.saveActivation(account);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (this.listener != null) {
                            this.listener.refreshStatus();
                        }
                        return;
                    }
                }

                licenseStore.clearActivation();
                if (this.listener != null) {
                    this.listener.refreshStatus();
                }
                return;
            }
        }

        ErrorResponse.ErrorInfo error = LicenseManager.parseError(response.errorBody());
        if (error.code == 0) {
            // A code 0 whose details name a missing DeviceActivation entity clears the activation.
            // Other code-0 replies become IllegalArgumentException, which onFailure reduces to a
            // status refresh.
            if (error.getDetails().toLowerCase().contains("no entity DeviceActivation with id".toLowerCase())) {
                licenseStore.clearActivation();
                if (this.listener != null) {
                    this.listener.refreshStatus();
                }
            } else {
                onFailure(call, new IllegalArgumentException("Request is not valid with provided value"));
            }
        } else if (error.code == 401) {
            if (retry) {
                // A new LicenseManager is built from the context because this callback holds no
                // manager of its own.
                new LicenseManager(context).refreshSession(false, new SuccessCallback() {
                    @Override
                    public final void onError(Throwable throwable) {
                        if (throwable instanceof UnauthorizedException) {
                            licenseStore.markTokenExpired();
                        }
                        if (listener != null) {
                            listener.refreshStatus();
                        }
                    }

                    @Override
                    public final void onSuccess() {
                        // The repeat check passes false where retry was true, so a second 401
                        // marks the token expired instead of refreshing again.
                        LicenseManager.checkLicense(context, false, notify, false, listener);
                    }
                });
            } else {
                licenseStore.markTokenExpired();
                onFailure(call, new UnauthorizedException());
            }
        } else if (error.code == 2004) {
            // Code 2004 both expires the token and drops the stored activation.
            licenseStore.markTokenExpired();
            licenseStore.clearActivation();
            if (this.listener != null) {
                this.listener.refreshStatus();
            }
        } else if (error.code == 2005 || error.code == 404) {
            licenseStore.clearActivation();
            if (this.listener != null) {
                this.listener.refreshStatus();
            }
        } else {
            onFailure(call, new ApiException(httpResponse.code()));
        }
    }

    @Override
    public void onFailure(Call<ActivationResponse> call, Throwable throwable) {
        // The throwable is not reported anywhere; the only effect of a failure is a status
        // refresh.
        if (this.listener != null) {
            this.listener.refreshStatus();
        }
    }
}
