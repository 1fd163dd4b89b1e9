/*
 * Handles the server's answer to a queued free-license request from verifyLicense. A successful
 * answer counts only when the license is valid and its name is in the manager's packageNames. The
 * activation is then stored, and a previous activation under another email is removed through
 * PackageActivateDoneCallback before reporting success. Any other answer goes to the error
 * handling: a first 401 refreshes the session through PackageActivateRetryCallback, a repeated 401
 * marks the token expired, and the rest report ApiException with the HTTP status.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import dto.ErrorResponse;
import dto.LicenseResponse;

import exceptions.ApiException;
import exceptions.UnauthorizedException;

import java.util.Arrays;

import model.AccountInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PackageActivateCallback implements Callback<LicenseResponse> {

    public final LicenseManager manager;

    public final boolean retry, sync;
    /**
     * Slot 0 holds the email of the activation stored before the request, or null.
     */
    public final String[] tokens;
    public final SuccessCallback callback;

    public PackageActivateCallback(LicenseManager manager, String tokens[], SuccessCallback callback, boolean firstTry, boolean sync) {
        this.manager = manager;

        this.tokens = tokens;
        this.callback = callback;
        this.retry = firstTry;
        this.sync = sync;
    }

    @Override
    public void onResponse(Call<LicenseResponse> call, Response<LicenseResponse> result) {
        okhttp3.Response response = result.raw();
        LicenseResponse activation = result.body();

        if (response.isSuccessful() && activation != null && activation.success) {
            LicenseResponse.Data data = activation.data;
            // Example: with packageNames holding only this app's package, a valid license named
            // for another package is not stored and falls through to the error handling below.
            if (data.license.valid && Arrays.asList(manager.packageNames).contains(data.license.name)) {
                AccountInfo accountInfo = new AccountInfo(data.email, data.userId, data.license.key, data.token, data.license.product,
                        data.license.type, data.license.name, data.license.expires, data.license.version, data.license.trial, data.license.active);
                manager.session.saveActivation(accountInfo);

                if (tokens[0] != null && !tokens[0].equals(accountInfo.getEmail()))
                    manager.removeDevice(true, false, new PackageActivateDoneCallback(this), tokens[0]);
                else if (callback != null) callback.onSuccess();
                // Returning here keeps an accepted answer out of the error handling.
                return;
            }
        }

        // A successful answer with a rejected license also reaches here. Retrofit gives no error
        // body for a successful response, so parseError returns a default ErrorInfo.
        ErrorResponse.ErrorInfo errorInfo = LicenseManager.parseError(result.errorBody());
        switch (errorInfo.code) {
            case 401:
                if (retry) {
                    // PackageActivateRetryCallback calls verifyLicense again with firstTry false
                    // once the refresh succeeds.
                    manager.refreshSession(false, new PackageActivateRetryCallback(this));
                } else {
                    manager.session.markTokenExpired();
                    onFailure(call, new UnauthorizedException());
                }
                break;
            default:
                onFailure(call, new ApiException(response.code()));
                break;
        }
    }

    @Override
    public void onFailure(Call<LicenseResponse> call, Throwable t) {
        if (callback != null) callback.onError(t);
    }

}
