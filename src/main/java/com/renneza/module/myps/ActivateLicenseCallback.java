/*
 * Handles the server's reply to a license activation request. A successful reply with an active
 * license whose name is in the manager's package names is saved through the session. If the first
 * allowed-product entry is set and differs from the new account's id, the manager's removeDevice
 * runs with that entry before the caller's callback hears success. Any other reply falls through
 * to error-code handling. There a 401 can refresh the session once and repeat the activation,
 * while 404, 2001, 2002 and other codes become typed exceptions passed to the caller through
 * onFailure.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import dto.ErrorResponse;

import dto.LicenseResponse;

import exceptions.ActivationLimitException;

import exceptions.ApiException;

import exceptions.LicenseNotFoundException;

import exceptions.UnauthorizedException;

import model.AccountInfo;


import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ActivateLicenseCallback implements Callback<LicenseResponse> {
    public final LicenseManager manager;
    public final String shortKey;
    public final String[] allowedProducts;
    public final SuccessCallback callback;
    /**
     * When true, a 401 reply may refresh the session and try again; the repeat activate call is
     * made with false, so a second 401 ends in UnauthorizedException instead of another refresh.
     */
    public final boolean retry;

    public ActivateLicenseCallback(LicenseManager manager, String shortKey, String[] allowedProducts, SuccessCallback callback, boolean retry) {
        this.manager = manager;
        this.shortKey = shortKey;
        this.allowedProducts = allowedProducts;
        this.callback = callback;
        this.retry = retry;
    }

    @Override
    public void onResponse(Call<LicenseResponse> call, Response<LicenseResponse> response) {
        LicenseManager manager = this.manager;

        okhttp3.Response httpResponse = response.raw();
        if (httpResponse.isSuccessful()) {
            LicenseResponse body = response.body();
            if (body != null && body.success) {
                LicenseResponse.Data license = body.data;
                if (license.license.active) {
                    List<String> packageNames = Arrays.asList(manager.packageNames);
                    // A successful reply for a license name outside packageNames is not saved;
                    // control leaves the nested ifs and reaches the error-code branches below
                    // instead.
                    if (!packageNames.contains(license.license.name)) {
                        // Not the correct license
                    } else {
                        /*
                         * Store returned data
                         */
                        AccountInfo account = new AccountInfo(license.email, license.userId, shortKey, license.token,
                                license.license.product, license.license.type, license.license.name, license.license.expires,
                                license.license.version, license.license.trial, license.license.active);
                        manager.session.saveActivation(account);

                        // Only index 0 of allowedProducts is read. Both outcomes of the removal
                        // end in callback.onSuccess, so the activation counts as done even when
                        // removing the other device fails.
                        if (allowedProducts[0] != null && !allowedProducts[0].equals(account.getId())) {
                            manager.removeDevice(true, false, new SuccessCallback() {
                                @Override
                                public final void onError(Throwable throwable) {
                                    callback.onSuccess();
                                }

                                @Override
                                public final void onSuccess() {
                                    callback.onSuccess();
                                }
                            }, allowedProducts[0]);
                        } else {
                            callback.onSuccess();
                        }
                        // Returning here keeps a saved activation from also running the error
                        // handling below.
                        return;
                    }
                }
            }
        }

        // Reached for non-2xx replies and for 2xx replies that are unsuccessful, inactive or for a
        // license name not in packageNames; the parsed code picks the exception.
        ErrorResponse.ErrorInfo error = LicenseManager.parseError(response.errorBody());
        if (error.code == 401) {
            if (retry) {
                manager.refreshSession(false, new SuccessCallback() {
                    @Override
                    public final void onError(Throwable throwable) {
                        if (throwable instanceof UnauthorizedException) {
                            // The token is marked expired only when the refresh itself fails as
                            // unauthorized; other refresh errors leave the token state alone and
                            // are passed on unchanged.
                            manager.session.markTokenExpired();
                        }

                        callback.onError(throwable);
                    }

                    @Override
                    public final void onSuccess() {
                        manager.activate(false, shortKey, callback);
                    }
                });
            } else {
                // With no retry left, the token is marked expired before the caller receives
                // UnauthorizedException.
                manager.session.markTokenExpired();
                onFailure(call, new UnauthorizedException());
            }
        } else if (error.code == 404) {
            onFailure(call, new LicenseNotFoundException());
        } else if (error.code == 2001) {
            // Code 2001 is reported with the same exception as an HTTP 404.
            onFailure(call, new LicenseNotFoundException());
        } else if (error.code == 2002) {
            onFailure(call, new ActivationLimitException("Maximum activation limit reached."));
        } else {
            // The ApiException carries the HTTP status code, not the parsed error code.
            onFailure(call, new ApiException(httpResponse.code()));
        }
    }

    @Override
    public void onFailure(Call<LicenseResponse> call, Throwable throwable) {
        callback.onError(throwable);
    }
}
