/*
 * Handles the reply to an account request whose body is an ErrorResponse, and reports to a
 * SuccessCallback. Only an HTTP success with a non-null body whose success flag is set clears the
 * session, drops the stored user_email and calls onSuccess. Every other reply becomes an exception
 * that goes through onFailure to onError.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;

import dto.ErrorResponse;

import exceptions.ApiException;

import exceptions.InvalidPasswordException;

import retrofit2.Call;

import retrofit2.Callback;

import retrofit2.Response;




public final class ChangePasswordCallback implements Callback<ErrorResponse> {

    public final LicenseManager manager;
    public final SuccessCallback deleteCallback;

    public ChangePasswordCallback(LicenseManager manager, SuccessCallback deleteCallback) {
        this.manager = manager;
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
        // An HTTP success with a missing body, or with success false, falls through to the
        // error-body parsing below.
        if (response.raw().isSuccessful()) {
            ErrorResponse body = response.body();
            if (body != null) {
                if (body.success) {
                    manager.session.clearSession();
                    manager.session.prefs.edit().remove("user_email").apply();
                    deleteCallback.onSuccess();
                    return;
                }
            }
        }

        // Error text containing "Invalid credentials" becomes InvalidPasswordException; anything
        // else becomes an ApiException carrying the HTTP status, such as 500.
        if (LicenseManager.parseError(response.errorBody()).getMessage().contains("Invalid credentials")) {
            onFailure(call, new InvalidPasswordException("Your 'Existing Password' did not match the one on record"));
        } else {
            onFailure(call, new ApiException(response.code()));
        }
    }

    @Override
    public void onFailure(Call<ErrorResponse> call, Throwable t) {
        deleteCallback.onError(t);
    }
}
