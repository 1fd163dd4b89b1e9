package com.renneza.module.myps;

import com.renneza.module.myps.activity.MYPSActivate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import data.AppInfo;
import errors.HttpStatusException;
import errors.LicenseAlreadyAssignedException;
import errors.LicenseNotFoundException;
import errors.TokenExpiredException;
import errors.WrongProductException;
import listeners.LicensesListener;
import listeners.ResultListener;
import models.ApiResponse;
import models.AssignLicenseResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Assigns a short key to the current user. On success it reloads purchases and activates the
 * assigned license if it belongs to this app.
 */
public final class AssignLicenseCallback implements Callback<AssignLicenseResponse> {
    public final LicenseManager manager;
    public final MYPSActivate.ActivateCallback callback;
    public final String key;
    public final boolean retry;

    /**
     * retry allows one session refresh after a 401. The repeated call passes false, so there is
     * never a second refresh.
     */
    public AssignLicenseCallback(LicenseManager manager, MYPSActivate.ActivateCallback callback, String key, boolean retry) {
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
                // The key returned by the server is used from here on, not the one entered. It is
                // compared ignoring case.
                String assignedKey = body.result.shortKey;

                manager.fetchPurchases(true, new LicensesListener() {
                    @Override
                    public final void onError(Throwable throwable) {
                        callback.onError(throwable);
                    }

                    @Override
                    public final void onLicenses(ArrayList<AppInfo> licenses) {
                        Iterator<AppInfo> $iterator = licenses.iterator();
                        while ($iterator.hasNext()) {
                            AppInfo license = $iterator.next();
                            if (license.getShortKey().equalsIgnoreCase(assignedKey)) {
                                List<String> packageNames = Arrays.asList(manager.packageNames);
                                // A matching key for another product keeps the search going. If
                                // nothing matches, WrongProductException is reported.
                                if (!packageNames.contains(license.getProduct().getPackageName())) continue;

                                manager.activate(true, assignedKey, callback);
                                return;
                            }
                        }
                        onError(new WrongProductException(assignedKey, manager.packageNames));
                    }
                });
                return;
            }
        }

        // Reached for HTTP errors and for successful responses with a missing or unsuccessful
        // body.
        ApiResponse.ErrorInfo error = LicenseManager.parseError(response.errorBody());
        // Code 0 is reported as a key for a product outside this app.
        if (error.code == 0) {
            onFailure(call, new WrongProductException(key, manager.packageNames));
        } else if (error.code == 401) {
            // On success the whole check is repeated through verifyCode with retry false.
            if (retry) {
                manager.refreshSession(false, new ResultListener() {
                    @Override
                    public final void onError(Throwable throwable) {
                        if (throwable instanceof TokenExpiredException) {
                            manager.session.markTokenExpired();
                        }

                        callback.onError(throwable);
                    }

                    @Override
                    public final void onSuccess() {
                        manager.verifyCode(false, key, callback);
                    }
                });
            } else {
                // With no retry left, the token is marked expired before the error is reported.
                manager.session.markTokenExpired();
                onFailure(call, new TokenExpiredException());
            }
        } else if (error.code == 404) {
            // Codes 404 and 2000 map to their own exceptions; any other code reports the raw HTTP
            // status.
            onFailure(call, new LicenseNotFoundException());
        } else if (error.code == 2000) {
            /*
             * License already assigned
             */
            onFailure(call, new LicenseAlreadyAssignedException("License already assigned!"));
        } else {
            onFailure(call, new HttpStatusException(httpResponse.code()));
        }
    }

    @Override
    public void onFailure(Call<AssignLicenseResponse> call, Throwable throwable) {
        callback.onError(throwable);
    }
}
