/*
 * Turns the reply to a password reset request into a SuccessCallback result. A successful HTTP
 * reply whose ErrorResponse body has success set calls onSuccess. Every other reply goes through
 * onFailure with a generic exception, the same path transport errors take.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;



import dto.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PasswordResetCallback implements Callback<ErrorResponse> {

    public final SuccessCallback callback;

    public PasswordResetCallback(SuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
        // A missing body counts as failure, so a successful reply with no body still reaches
        // onError.
        if (response.raw().isSuccessful() && response.body() != null && response.body().success) {
            SuccessCallback callback = this.callback;
            if (callback != null) callback.onSuccess();
        } else {
            onFailure(call, new Exception("Error on password reset request"));
        }
    }

    @Override
    public void onFailure(Call<ErrorResponse> call, Throwable throwable) {
        SuccessCallback callback = this.callback;
        if (callback != null) callback.onError(throwable);
    }

}
