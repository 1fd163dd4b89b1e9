/*
 * Finishes a logout after an earlier step reports back; success and error both run completeLogout.
 * With an empty token, only the local session is cleared and the callback gets onSuccess.
 * Otherwise the token is sent as "Bearer <token>" to the logout call. The session is then cleared
 * whether that call answers or fails, and a failure is forwarded to onError.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;
import dto.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;





public final class LogoutCallback implements SuccessCallback {

    public final LicenseManager manager;
    public final SuccessCallback callback;

    public LogoutCallback(LicenseManager manager, SuccessCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        completeLogout();
    }

    @Override
    public void onError(Throwable throwable) {
        completeLogout();
    }

    public final void completeLogout() {
        // An empty token skips the network call entirely.
        if (manager.session.getToken(false).isEmpty()) {
            manager.session.clearSession();

            SuccessCallback callback = this.callback;
            if (callback != null) callback.onSuccess();
        } else {
            LicenseManager.createApi(manager.context).logout(String.format("Bearer %s",
                    manager.session.getToken(false))).enqueue(new Callback<ErrorResponse>() {
                // onResponse does not check the status, so any HTTP reply, including error codes,
                // ends in onSuccess.
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    manager.session.clearSession();

                    SuccessCallback callback = LogoutCallback.this.callback;
                    if (callback != null) callback.onSuccess();
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable throwable) {
                    // The session is cleared even when the request fails, so the user ends up
                    // logged out locally either way.
                    manager.session.clearSession();

                    SuccessCallback callback = LogoutCallback.this.callback;
                    if (callback != null) callback.onError(throwable);
                }
            });
        }
    }
}
