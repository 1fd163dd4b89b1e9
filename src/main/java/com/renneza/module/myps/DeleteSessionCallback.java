/*
 * Handles the server's answer to a queued activation deletion from removeDevice. On success it
 * clears the locally stored activation only when its email matches the removed one, then reports
 * success. A 401 gets one asynchronous session refresh through DeleteSessionRetryCallback, and a
 * second 401 marks the token expired and reports UnauthorizedException. Other failures report
 * ApiException with the HTTP status code.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import dto.ErrorResponse;

import exceptions.ApiException;
import exceptions.UnauthorizedException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DeleteSessionCallback implements Callback<ErrorResponse> {

    public final LicenseManager manager;

    public final boolean retry, sync;
    /**
     * The email whose activation was deleted, passed to deleteActivation.
     */
    public final String token;
    public final SuccessCallback callback;

    public DeleteSessionCallback(LicenseManager manager, String token, SuccessCallback callback, boolean firstTry, boolean sync) {
        this.manager = manager;

        this.token = token;
        this.callback = callback;
        this.retry = firstTry;
        this.sync = sync;
    }

    @Override
    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> result) {
        okhttp3.Response response = result.raw();
        if (response.isSuccessful() && result.body() != null && result.body().success) {
            try {
                // With no stored activation, or one without an email, the NullPointerException is
                // swallowed and nothing is cleared.
                if (manager.session.getActivation().getEmail().equals(token)) {
                    manager.session.clearActivation();
                }
            } catch (NullPointerException ignore) {
            }
            if (callback != null)
                callback.onSuccess();
        } else {
            ErrorResponse.ErrorInfo errorInfo = LicenseManager.parseError(result.errorBody());

            if (errorInfo.code == 401) {
                if (retry) {
                    // After the refresh, DeleteSessionRetryCallback calls removeDevice again with
                    // firstTry false.
                    manager.refreshSession(false, new DeleteSessionRetryCallback(this));
                } else {
                    manager.session.markTokenExpired();
                    onFailure(call, new UnauthorizedException());
                }
            } else {
                onFailure(call, new ApiException(response.code()));
            }
        }
    }

    @Override
    public void onFailure(Call<ErrorResponse> call, Throwable t) {
        if (callback != null) callback.onError(t);
    }

}
