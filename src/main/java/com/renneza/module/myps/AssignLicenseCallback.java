/*
 * Handles the reply to assigning a license key to the signed-in user. On success it reloads the
 * user's purchases and looks for one whose short key matches, ignoring case, the key the server
 * returned, and whose product package is in the manager's package names. It activates that key,
 * and if no purchase qualifies the caller gets WrongProductException. Failed replies are mapped by
 * parsed error code, with a 401 refreshing the session once and then repeating through verifyCode.
 */
package com.renneza.module.myps;

import callbacks.PurchasesListener;

import callbacks.SuccessCallback;

import dto.AssignLicenseResponse;

import dto.ErrorResponse;

import exceptions.ApiException;

import exceptions.LicenseAlreadyAssignedException;

import exceptions.LicenseNotFoundException;

import exceptions.UnauthorizedException;

import exceptions.WrongProductException;

import model.AppInfo;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AssignLicenseCallback implements Callback<AssignLicenseResponse> {
    public final LicenseManager manager;
    public final SuccessCallback callback;
    public final String key;
    /**
     * When true, a 401 reply may refresh the session once; the repeat verifyCode call is made with
     * false, so it cannot refresh again.
     */
    public final boolean retry;

    public AssignLicenseCallback(LicenseManager manager, SuccessCallback callback, String key, boolean retry) {
        this.manager = manager;
        this.callback = callback;
        this.key = key;
        this.retry = retry;
    }

    @Override
    public void onResponse(Call<AssignLicenseResponse> call, Response<AssignLicenseResponse> response) {
        LicenseManager manager = this.manager;

        okhttp3.Response httpResponse = response.raw();
        if (httpResponse.isSuccessful()) {
            AssignLicenseResponse body = response.body();
            if (body != null && body.success) {
                // Matching below uses the short key from the server's reply, not the key that was
                // requested.
                String assignedKey = body.result.shortKey;

                manager.fetchPurchases(true, new PurchasesListener() {
                    @Override
                    public final void onError(Throwable throwable) {
                        callback.onError(throwable);
                    }

                    @Override
                    public final void onPurchases(ArrayList<AppInfo> licenses) {
                        Iterator<AppInfo> $iterator = licenses.iterator();
                        while ($iterator.hasNext()) {
                            AppInfo license = $iterator.next();
                            // A purchase keyed "ab12" matches an assigned "AB12"; if its package
                            // is not listed, the loop goes on to later entries rather than failing
                            // at once.
                            if (license.getShortKey().equalsIgnoreCase(assignedKey)) {
                                List<String> packageNames = Arrays.asList(manager.packageNames);
                                if (!packageNames.contains(license.getProduct().getPackageName())) continue;

                                manager.activate(true, assignedKey, callback);
                                return;
                            }
                        }
                        // This onError is the listener's own method above, so the exception
                        // reaches callback.onError.
                        onError(new WrongProductException(assignedKey, manager.packageNames));
                    }
                });
                // Without this return, a successful assignment would also run the error-code
                // handling below.
                return;
            }
        }

        ErrorResponse.ErrorInfo error = LicenseManager.parseError(response.errorBody());
        // A parsed code of 0 is reported as a wrong product for the key that was requested.
        if (error.code == 0) {
            onFailure(call, new WrongProductException(key, manager.packageNames));
        } else if (error.code == 401) {
            if (retry) {
                manager.refreshSession(false, new SuccessCallback() {
                    @Override
                    public final void onError(Throwable throwable) {
                        if (throwable instanceof UnauthorizedException) {
                            manager.session.markTokenExpired();
                        }

                        callback.onError(throwable);
                    }

                    @Override
                    public final void onSuccess() {
                        // After a refresh the flow restarts through verifyCode with the original
                        // key rather than repeating the assignment call directly.
                        manager.verifyCode(false, key, callback);
                    }
                });
            } else {
                manager.session.markTokenExpired();
                onFailure(call, new UnauthorizedException());
            }
        } else if (error.code == 404) {
            onFailure(call, new LicenseNotFoundException());
        } else if (error.code == 2000) {
            /*
             * License already assigned
             */
            onFailure(call, new LicenseAlreadyAssignedException("License already assigned!"));
        } else {
            // The ApiException carries the HTTP status code, not the parsed error code.
            onFailure(call, new ApiException(httpResponse.code()));
        }
    }

    @Override
    public void onFailure(Call<AssignLicenseResponse> call, Throwable throwable) {
        callback.onError(throwable);
    }
}
