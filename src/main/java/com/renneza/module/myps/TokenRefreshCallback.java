/*
 * Runs one token check after an action ends, whatever its result. With no stored token it clears
 * the session and completes sign-out at once. Otherwise it sends the token through isExpired and
 * passes the reply to a ResponseHandler with the logout callback.
 */
package com.renneza.module.myps;

import callbacks.ActionCallback;

import com.renneza.module.myps.activity.MYPSMain.LogoutCallback;

import handler.ResponseHandler;

public final class TokenRefreshCallback implements ActionCallback {

    public final LogoutCallback callback;
    public final AccountService service;

    public TokenRefreshCallback(AccountService service, LogoutCallback callback) {
        this.callback = callback;
        this.service = service;
    }

    /**
     * Errors and successes both go through checkToken, so sign-out continues even when the action
     * failed.
     */
    @Override
    public final void onError(Throwable throwable) {
        checkToken();
    }

    @Override
    public final void onSuccess() {
        checkToken();
    }

    public final void checkToken() {
        final AccountService manager = service;
        final AccountStorage session = manager.session;
        final String token = session.getToken(true);
        final LogoutCallback callback = this.callback;

        // With an empty token there is nothing to send, so the session is cleared and sign-out
        // finishes without a request.
        if (token.isEmpty()) {
            session.clearToken();
            callback.completeSignOut();
        } else {
            // The token gets a "Bearer " prefix before it is sent.
            final z5.b_2 expiredRequest = AccountService
                    .getApi(manager.context).isExpired("Bearer ".concat(token));
            expiredRequest.s(new ResponseHandler(this, 5, callback));
        }
    }
}
