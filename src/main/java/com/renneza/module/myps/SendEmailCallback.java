/*
 * Maps the reply to a send-email request onto SuccessCallback. onSuccess is called only for a
 * successful HTTP reply whose body reports success. Any other reply becomes an "Error on sending
 * email" exception sent through onFailure, the same path as transport errors.
 */
package com.renneza.module.myps;

import callbacks.SuccessCallback;



import dto.ErrorResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SendEmailCallback implements Callback<ErrorResponse> {

    public final SuccessCallback callback;

    public SendEmailCallback(SuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
        // A null body or a false success flag is treated as failure rather than throwing.
        if (response.raw().isSuccessful() && response.body() != null && response.body().success) {
            SuccessCallback callback = this.callback;
            if (callback != null) callback.onSuccess();
        } else {
            onFailure(call, new Exception("Error on sending email"));
        }
    }

    @Override
    public void onFailure(Call<ErrorResponse> call, Throwable throwable) {
        SuccessCallback callback = this.callback;
        if (callback != null) callback.onError(throwable);
    }

}
