/*
 * Handles the server's answer to a queued license list request from fetchPurchases. On success it
 * hands the purchases to the listener. A first 401 refreshes the session through
 * PurchasesRetryCallback, and a repeated 401 marks the token expired and reports
 * UnauthorizedException. Other failures report ApiException with the HTTP status. The listener is
 * called without a null check, so it must be set.
 */
package com.renneza.module.myps;

import callbacks.PurchasesListener;

import dto.ErrorResponse;
import dto.PurchasesResponse;

import exceptions.ApiException;
import exceptions.UnauthorizedException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PurchasesCallback implements Callback<PurchasesResponse> {

    public final LicenseManager manager;
    public final PurchasesListener callback;
    /**
     * Set from firstTry; the fetch made after a refresh passes false so a second 401 stops.
     */
    public final boolean retry;

    public PurchasesCallback(LicenseManager manager, PurchasesListener callback, boolean retry) {
        this.manager = manager;
        this.callback = callback;
        this.retry = retry;
    }

    @Override
    public void onResponse(Call<PurchasesResponse> call, Response<PurchasesResponse> result) {
        okhttp3.Response response = result.raw();
        PurchasesResponse purchasesResponse = result.body();
        if (response.isSuccessful() && purchasesResponse != null && purchasesResponse.success) {
            callback.onPurchases(purchasesResponse.data.getPurchases());
        } else {
            ErrorResponse.ErrorInfo errorInfo = LicenseManager.parseError(result.errorBody());
            if (errorInfo.code == 401) {
                if (retry) {
                    manager.refreshSession(false, new PurchasesRetryCallback(this));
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
    public void onFailure(Call<PurchasesResponse> call, Throwable t) {
        callback.onError(t);
    }

}
