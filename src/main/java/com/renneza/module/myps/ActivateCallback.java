/*
 * Handles the server's answer to a queued Google Play license request from verifyLicense. On
 * success it stores the returned activation. If the activation stored before the request belonged
 * to a different email, it removes that one and reports success through ActivateDoneCallback;
 * otherwise it reports success directly. Codes 404, 2022, 2024 and 2025 fall back to a
 * free-license request. A 401 triggers one asynchronous session refresh through
 * ActivateRetryCallback, and a second 401 marks the token expired.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import dto.ErrorResponse;
import dto.LicenseResponse;

import exceptions.ApiException;
import exceptions.UnauthorizedException;

import model.AccountInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ActivateCallback implements Callback<LicenseResponse> {

    public final LicenseManager manager;

    /**
     * retry is the firstTry flag of the request. The retry issued after a refresh passes false, so
     * a second 401 ends in UnauthorizedException instead of another refresh.
     */
    public final boolean retry, sync, useDevice;
    /**
     * One-element array whose slot holds the email of the activation stored before the request, or
     * null when there was none.
     */
    public final String[] tokens;
    public final SuccessCallback callback;

    public ActivateCallback(LicenseManager manager, String tokens[], SuccessCallback callback, boolean firstTry, boolean sync, boolean useDevice) {
        this.manager = manager;

        this.tokens = tokens;
        this.callback = callback;
        this.retry = firstTry;
        this.sync = sync;
        this.useDevice = useDevice;
    }

    @Override
    public void onResponse(Call<LicenseResponse> call, Response<LicenseResponse> result) {
        okhttp3.Response response = result.raw();
        LicenseResponse activation = result.body();

        if (response.isSuccessful() && activation != null && activation.success) {
            LicenseResponse.Data data = activation.data;

            AccountInfo accountInfo = new AccountInfo(data.email, data.userId, data.license.key, data.token, data.license.product,
                    data.license.type, data.license.name, data.license.expires, data.license.version, data.license.trial, data.license.active);
            manager.session.saveActivation(accountInfo);

            accountInfo.toString();
            // The new activation is already saved at this point, so the old one is removed by its
            // email. Either outcome of that removal then reports success to the caller.
            if (tokens[0] != null && !tokens[0].equals(accountInfo.getEmail()))
                manager.removeDevice(true, false, new ActivateDoneCallback(this), tokens[0]);
            else if (callback != null) callback.onSuccess();
        } else {
            ErrorResponse.ErrorInfo errorInfo = LicenseManager.parseError(result.errorBody());

            switch (errorInfo.code) {
                // These codes retry through verifyLicense with frequently false, which skips the
                // Play purchase and requests a free license. firstTry is true again, so that
                // request may still refresh the session once.
                case 404:
                case 2022:
                case 2024:
                case 2025:
                    manager.verifyLicense(true, sync, false, callback);
                    break;
                case 401:
                    // The refresh runs asynchronously, and ActivateRetryCallback reissues the
                    // request when it succeeds.
                    if (retry) {
                        manager.refreshSession(false, new ActivateRetryCallback(this));
                    } else {
                        manager.session.markTokenExpired();
                        onFailure(call, new UnauthorizedException());
                    }
                    break;
                default:
                    // Any other failure reports the HTTP status code.
                    onFailure(call, new ApiException(response.code()));
                    break;
            }
        }
    }

    @Override
    public void onFailure(Call<LicenseResponse> call, Throwable t) {
        if (callback != null) callback.onError(t);
    }

}
