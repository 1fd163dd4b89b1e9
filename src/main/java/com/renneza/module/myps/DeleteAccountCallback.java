/*
 * Handles the reply to an account-deletion request. When response.a.s is true and the body reports
 * success, it clears the stored token and saved email, then calls callback.onSuccess. Every other
 * outcome is parsed as an error and passed to j, which hands it to callback.onError.
 */
package com.renneza.module.myps;

import exceptions.InvalidPasswordException;
import exceptions.ServerException;

import com.renneza.module.myps.activity.MYPSDelete.DeleteCallback;

import responses.DeleteAccountResponse;

import z5.x_2;

public final class DeleteAccountCallback implements z5.d_2<DeleteAccountResponse> {

    public final DeleteCallback callback;
    public final AccountService service;

    public DeleteAccountCallback(AccountService service, DeleteCallback callback) {
        this.callback = callback;
        this.service = service;
    }

    @Override
    public final void b(z5.b_2<DeleteAccountResponse> call,
                        x_2<DeleteAccountResponse> response) {
        // Kept before branching so the success path can clear the token and the preference in one
        // place.
        final AccountStorage session = service.session;
        if (response.a.s) {
            final DeleteAccountResponse body = response.b;
            if (body != null && body.success) {
                session.clearToken();
                // Both the token and the saved email are removed before onSuccess, so the callback
                // runs after the session is cleared.
                session.prefs.edit().remove("user_email").apply();
                callback.onSuccess();
                return;
            }
        }

        // Reached when response.a.s is false, the body is null, or the body has success false.
        final DeleteAccountResponse.ErrorResponse errorResponse = AccountService.parseError(response.c);
        // This is a substring match, so any message containing this text becomes
        // InvalidPasswordException.
        if (errorResponse.getMessage().contains("Invalid credentials")) {
            j(call, new InvalidPasswordException("Your 'Existing Password'" +
                    " did not match the one on record"));
        } else {
            // Any other error carries response.a.h into ServerException.
            final int statusCode = response.a.h;
            j(call, new ServerException(statusCode));
        }
    }

    @Override
    public final void j(z5.b_2<DeleteAccountResponse> call, Throwable throwable) {
        callback.onError(throwable);
    }
}
