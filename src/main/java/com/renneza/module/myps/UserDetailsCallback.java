/*
 * Handles the server's answer to a queued user details request from fetchUserDetails. It compares
 * the fetched user with the details stored before the request and clears the activation when the
 * id changed. It then stores the lowercased email and the details as JSON before notifying the
 * listener. A successful answer without details is treated like an expired session; an IOException
 * failure is wrapped in RequestException.
 */
package com.renneza.module.myps;

import android.content.SharedPreferences;

import callbacks.UserDetailsListener;

import dto.ErrorResponse;
import dto.UserDetailsResponse;

import exceptions.ApiException;
import exceptions.InactiveException;
import exceptions.RequestException;
import exceptions.UnauthorizedException;

import model.UserDetails;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UserDetailsCallback implements Callback<UserDetailsResponse> {

    public final LicenseManager manager;

    public final boolean retry;
    /**
     * One-element array whose slot holds the details stored before the request, or null when none
     * could be read.
     */
    public final UserDetails[] details;
    public final UserDetailsListener listener;

    public UserDetailsCallback(LicenseManager manager, UserDetails[] details, UserDetailsListener listener, boolean firstTry) {
        this.manager = manager;

        this.details = details;
        this.listener = listener;
        this.retry = firstTry;
    }

    @Override
    public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> result) {
        if (result.raw().isSuccessful() && result.body() != null && result.body().success) {
            final UserDetails userDetails = result.body().data.getDetails();
            if (userDetails != null) {
                // A different user id means the stored activation belongs to another account, so
                // it is cleared before the new details are saved.
                if (details[0] != null && details[0].getId() != userDetails.getId())
                    manager.session.clearActivation();
                SessionStore session = manager.session;
                // getEmail must not return null here, or the lowercase call throws inside the
                // response handler.
                String email = userDetails.getEmail().toLowerCase();
                SharedPreferences preferences = session.prefs;
                preferences.edit().putString("user_email", email).apply();
                preferences.edit().putString("user_details", session.gson.toJson(userDetails)).apply();
                listener.onDetails(userDetails);
            } else {
                // An answer marked successful but without details gets one session refresh; on the
                // retry it marks the token expired and reports UnauthorizedException.
                if (retry) {
                    manager.refreshSession(false, new UserDetailsRetryCallback(this));
                } else {
                    manager.session.markTokenExpired();
                    onFailure(call, new UnauthorizedException());
                }
            }
        } else {
            ErrorResponse.ErrorInfo errorInfo = LicenseManager.parseError(result.errorBody());
            // Code 4000 clears the stored details and reports InactiveException. Any other failure
            // reports the server's error answer.
            if (errorInfo.code == 4000) {
                manager.session.clearDetails();
                onFailure(call, new InactiveException());
            } else
                onFailure(call, new ApiException(result.code()));
        }
    }

    @Override
    public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
        // Network failures arrive as IOException and are wrapped in RequestException, so listeners
        // can tell them apart from server errors.
        listener.onError(t instanceof IOException ? new RequestException(t) : t);
    }

}
