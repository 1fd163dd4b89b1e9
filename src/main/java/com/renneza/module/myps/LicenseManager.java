/*
 * Client for the licensing server: it builds one shared Retrofit API and offers login, token
 * refresh, user details, purchases, activation and device removal, all reading and writing the
 * SessionStore. Most authenticated calls first check hasToken(false) and hasToken(true), reporting
 * MissingTokenException or UnauthorizedException. Every request carries the stored access token as
 * a Bearer header. Synchronous variants run call.execute() on the calling thread and, on a 401,
 * retry once after refreshSession(true, null). Asynchronous variants enqueue callback classes that
 * refresh via refreshSession(false, ...) and then reissue the method with firstTry false. Boolean
 * results are true or false when run synchronously or when a check fails early, and null once a
 * request is queued.
 */
package com.renneza.module.myps;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import billing.StatusRefreshTask;

import callbacks.LoginCallback;
import callbacks.PurchasesListener;
import callbacks.SuccessCallback;
import callbacks.UserDetailsListener;

import com.google.gson.Gson;
import com.renneza.module.myps.activity.RegisterParams;

import dto.ActivateRequest;
import dto.ActivationResponse;
import dto.ErrorResponse;
import dto.FreeLicenseRequest;
import dto.GPlayLicenseRequest;
import dto.LicenseResponse;
import dto.LoginRequest;
import dto.PurchasesResponse;
import dto.RefreshTokenRequest;
import dto.RegisterRequest;
import dto.TokenResponse;
import dto.TwoFactorRequest;
import dto.UserDetailsResponse;

import exceptions.ApiException;
import exceptions.DeviceLimitException;
import exceptions.InactiveException;
import exceptions.LockedException;
import exceptions.MissingTokenException;
import exceptions.NoAccountException;
import exceptions.UnauthorizedException;
import exceptions.UnconfirmedEmailException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import model.AccountInfo;
import model.PurchaseRecord;
import model.UserDetails;

import androidx.preference.PreferenceManager;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils;
import ui.common.UserAgentInterceptor;

public final class LicenseManager {

    public final Context context;
    /**
     * Shared with the callback classes, which read and update it through manager.session.
     */
    public final SessionStore session;

    /**
     * Static and volatile, so every LicenseManager and the static helpers use the instance built
     * by createApi.
     */
    public static volatile RennezaApi api;

    /**
     * Names a free license must match in verifyLicense and PackageActivateCallback.
     */
    public final String[] packageNames;

    public LicenseManager(final Context context) {
        this.context = context;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String packages = pref.getString("myps_key_packages", "");

        // With no stored list, only this app's own package name is accepted.
        if (packages.isEmpty()) {
            this.packageNames = new String[]{context.getPackageName()};
        } else {
            // The stored list is split on a fixed multi-character separator, so names must not
            // contain it.
            this.packageNames = TextUtils.split(packages, "\u201a\u2017\u201a");
        }

        session = new SessionStore(context);
    }


    /**
     * Returns true for any context; the argument is not read.
     */
    public static boolean isEnabled(Context context) {
        return true;
    }

    /**
     * Builds the API only while api is null. Later calls return the cached instance whatever
     * context they pass, so the user agent reflects the first context.
     */
    public static RennezaApi createApi(final Context context) {
        if (api == null) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            String userAgent = context.getString(R.string.app_name_s);
            PackageInfo pInfo;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // The user agent begins as "<app name>/<versionName>", then gets a detail section
                // in parentheses with package, versionCode, Android release and SDK level, the
                // type SERVER and the device model.
                userAgent += "/" + pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // When the package is not found, the version suffix is left out and the build
                // field below becomes "-".
                pInfo = null;
            }
            try {
                final String versionName = pInfo != null ? String.valueOf(pInfo.versionCode) : "-";

                userAgent += " (" + context.getPackageName() +
                        "; build: " + versionName +
                        "; Android version: " + Build.VERSION.RELEASE + " (sdk: " + Build.VERSION.SDK_INT + ")" +
                        "; type: SERVER" +
                        "; device: " + UiUtils.getManufacturerModel() + ")";
            } catch (Throwable ignore) {
            }

            UserAgentInterceptor interceptor = new UserAgentInterceptor(userAgent, context.getPackageName());
            // Added as an application interceptor, so every request made through this client
            // carries the user agent.
            builder.interceptors().add(interceptor);
            OkHttpClient apiClient = builder.build();

            // Answers are delivered on the main thread, as the default executor of retrofit does on Android.
            api = new Retrofit.Builder().baseUrl("https://api.vendor.example").client(apiClient)
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .addConverterFactory(GsonConverterFactory.create(new Gson())).build().create(RennezaApi.class);
        }
        return api;
    }

    /**
     * Never returns null, so callers can read errorInfo.code directly. The server's error info is
     * returned only when the body parses, success is false and an error object is present. A null
     * body, unparsable JSON or any other shape yields a fresh default ErrorInfo.
     */
    public static ErrorResponse.ErrorInfo parseError(ResponseBody errorBody) {
        Gson gson = new Gson();
        ErrorResponse error = null;

        boolean successful = true;
        ErrorResponse.ErrorInfo errorInfo = null;
        if (errorBody != null) {
            try {
                // Parse or read failures are swallowed and end in the default ErrorInfo.
                error = gson.fromJson(errorBody.string(), ErrorResponse.class);
            } catch (Exception ignore) {
            }
            if (error != null && !error.success && error.error != null) {
                successful = false;
                errorInfo = error.error;
            }
        }
        if (!successful && errorInfo != null) {
            return errorInfo;
        } else {
            return new ErrorResponse.ErrorInfo();
        }
    }


    /**
     * Creates a fresh LicenseManager to reach the session, then compares the stored Play purchase
     * with the given one.
     */
    public static void updatePurchase(Context context, PurchaseRecord purchase) {
        LicenseManager licenseManager = new LicenseManager(context);
        SessionStore session = licenseManager.session;
        PurchaseRecord current = session.getPurchase();

        // && binds tighter than ||, so this is true for null to value, value to null, or two
        // values that are not equal. Two nulls, or equal purchases, change nothing and start no
        // request.
        if (current == null && purchase != null || current != null && purchase == null
                || current != null && purchase != null && !current.equals(purchase)) {
            Objects.toString(purchase);
            SharedPreferences preferences = session.prefs;
            if (purchase == null) {
                preferences.edit().remove("gplay_purchase").apply();
            } else {
                preferences.edit().putString("gplay_purchase", session.gson.toJson(purchase)).apply();
            }
            // After the purchase is stored or removed, it starts an asynchronous verifyLicense
            // with frequently true and no callback. This uses the new purchase when there is one,
            // and otherwise requests a free license.
            licenseManager.verifyLicense(true, false, true, null);
        }
    }

    /**
     * Checks the stored activation against the server. It returns false when there is no
     * activation, no valid token, a rejected answer or any exception, and true only when run
     * synchronously and the server confirms this device. It returns null once the request is
     * queued for IsActivatedCallback. On early exits the callback's refreshStatus is called so the
     * caller can update its state.
     */
    public static Boolean checkLicense(final Context context, final boolean firstTry, final boolean syncExecution,
                                       boolean checkDevice, StatusRefreshTask callback) {
        SessionStore session = new SessionStore(context);

        if (session.prefs.getString("user_activation", "").isEmpty()) {
            if (callback != null) callback.refreshStatus();
            return false;
        }

        // hasToken(true) failing ends the check without contacting the server.
        if (!session.hasToken(true)) {
            if (callback != null) {
                new UnauthorizedException();
                callback.refreshStatus();
            }
            return false;
        }

        AccountInfo accountInfo = null;
        try {
            // If no activation can be read, the getEmail call below throws, and the outer catch
            // reports refreshStatus and false.
            accountInfo = session.getActivation();

            RennezaApi rennezaApi = LicenseManager.createApi(context);
            Call<ActivationResponse> call = rennezaApi.getActivation("Bearer ".concat(session.getToken(false)),
                    accountInfo.getEmail());

            if (syncExecution) {
                try {
                    Response<ActivationResponse> result = call.execute();
                    ActivationResponse response = result.body();

                    if (result.raw().isSuccessful() && response != null && response.success) {
                        ActivationResponse.Data data = response.data;
                        // The activation is kept only when the license is valid and the server's
                        // device string equals this device's. Otherwise it is cleared and the
                        // method returns false.
                        if (data.license.isValid() && data.device != null && data.device.equals(UiUtils.getDeviceInfo())) {
                            try {
                                AccountInfo accountInfo_ = new AccountInfo(data.id, data.license.getId(), data.license.getKey(), data.token, data.license.getProduct(),
                                        data.license.getType(), data.license.getName(), data.license.getExpires(), data.license.getVersion(),
                                        data.license.isTrial(), data.license.isActive());
                                // A failure while saving is only printed; the check still returns
                                // true.
                                session.saveActivation(accountInfo_);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else {
                            session.clearActivation();
                        }
                    } else {
                        ErrorResponse.ErrorInfo errorInfo = parseError(result.errorBody());

                        // Code 404 or 2005 clears the activation, and 2004 also marks the token
                        // expired. A first-try 401 refreshes synchronously and recurses with
                        // firstTry false and checkDevice false; a repeated 401 marks the token
                        // expired.
                        switch (errorInfo.code) {
                            case 404:
                            case 2005:
                                session.clearActivation();
                                break;
                            case 2004:
                                session.markTokenExpired();
                                session.clearActivation();
                                break;
                            case 401:
                                if (firstTry) {
                                    LicenseManager licenseManager = new LicenseManager(context);
                                    Boolean result_ = licenseManager.refreshSession(true, null);
                                    if (result_ != null && result_) {
                                        return checkLicense(context, false, syncExecution, false, callback);
                                    }
                                } else
                                    session.markTokenExpired();
                                break;
                            case 0:
                                // Code 0 clears the activation only when the message mentions a
                                // missing DeviceActivation; it then falls into default, which does
                                // nothing more.
                                if (errorInfo.message().toLowerCase().contains(
                                        "no entity DeviceActivation with id".toLowerCase()
                                ))
                                    session.clearActivation();
                            default:
                                break;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Every synchronous path that did not return true ends here, including exceptions
                // from execute.
                return false;
            } else {
                ArrayList<Long> timestamps = session.getActivationHistory();
                // Example: if two of the first five history entries are 1 hour and 3 hours old,
                // counted reaches 2 at the second one, and the method calls refreshStatus and
                // returns false without sending the request. Entries older than four hours do not
                // count.
                if (checkDevice) {
                    // Gives up when two of the last five activations were within four hours
                    int counted = 0;
                    for (int i = 0; i < Math.min(timestamps.size(), 5); i++) {
                        if ((System.currentTimeMillis() - timestamps.get(i)) <= TimeUnit.HOURS.toMillis(4))
                            counted++;

                        if (counted >= 2) {
                            if (callback != null) callback.refreshStatus();
                            return false;
                        }
                    }
                }

                // IsActivatedCallback gets the history, session, flags and callback; the result
                // then arrives only through that callback, and this method returns null.
                call.enqueue(new IsActivatedCallback(timestamps, session, context, callback, accountInfo, firstTry, syncExecution));
            }
        } catch (Throwable e) {
            e.printStackTrace();

            // Any exception before the request is queued, such as a missing activation, reports
            // refreshStatus and false.
            if (callback != null) callback.refreshStatus();
            return false;
        }
        return null;
    }

    public static boolean showOfflineDialog(Context context, boolean force, DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener dismiss) {
        // Returns false without showing anything when isLoggedIn(context, true) holds, or when
        // isLoggedIn(context, false) does not hold and force is unset.
        if (SessionStore.isLoggedIn(context, true) || (!SessionStore.isLoggedIn(context, false) && !force))
            return false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String date = preferences.getString("user_offline_date", "");
        // The first time the dialog is reached, the current time is saved as "user_offline_date".
        if (date.isEmpty())
            preferences.edit().putString("user_offline_date", String.valueOf(System.currentTimeMillis())).apply();

        // date still holds the value read before the write, so the dialog shows on that first call
        // and afterwards only when forced.
        if (date.isEmpty() || force) {
            try {
                ProtectDialogBuilder protectDialogBuilder = new ProtectDialogBuilder(context);
                protectDialogBuilder.setHeaderText("VENDOR ACCOUNT");
                protectDialogBuilder.setMessageText(context.getString(R.string.no_more_offline_usage));

                protectDialogBuilder.setActionButton(context.getString(R.string.confirm), confirm);
                protectDialogBuilder.setDismissButton(context.getString(R.string.cancel), dismiss);
                protectDialogBuilder.setCancelable(false);
                protectDialogBuilder.showDialog();
                // True means the dialog was shown. A failure while building or showing it falls
                // through to false.
                return true;
            } catch (Throwable ignore) {
            }
        }
        return false;
    }

    /**
     * Requests a license activation for this device, through the stored Google Play purchase when
     * 'frequently' is set and a purchase exists, otherwise through a free license.
     *
     * @param firstTry      First try or retry?
     * @param syncExecution Run the request on the calling thread and return its result?
     * @param frequently    Use the stored Google Play purchase?
     * @param callback      May be null. Otherwise it is called on success or with the error.
     * @return the result when run synchronously or when a check fails early, otherwise null
     */
    public final Boolean verifyLicense(boolean firstTry, boolean syncExecution, boolean frequently, final SuccessCallback callback) {
        // hasToken(false) failing reports MissingTokenException, and hasToken(true) failing
        // reports UnauthorizedException.
        if (!session.hasToken(false)) {
            if (callback != null)
                callback.onError(new MissingTokenException());
            return false;
        }
        if (!session.hasToken(true)) {
            if (callback != null)
                callback.onError(new UnauthorizedException());
            return false;
        }

        // A one-element array so the same holder can be handed to ActivateCallback or
        // PackageActivateCallback, which read slot 0 as the previous activation's email.
        final String[] currActivationEmail = new String[1];
        try {
            AccountInfo activation = session.getActivation();
            // An activation with neither email nor token is rejected with
            // IllegalArgumentException. When no activation is stored, the NullPointerException is
            // swallowed, the slot stays null, and no old activation is removed later.
            if (activation.hasEmail() || activation.hasToken())
                currActivationEmail[0] = activation.getEmail();
            else {
                if (callback != null)
                    callback.onError(new IllegalArgumentException());
                return false;
            }
        } catch (NullPointerException ignore) {
        }

        String pkgName = context.getPackageName();
        // Two specific package names are replaced before being sent as request.packageName; any
        // other package name is sent unchanged.
        switch (pkgName) {
            case "com.renneza.firewall.android":
                pkgName = "com.renneza.firewall";
                break;
            case "com.projectstar.ishredder.android.standard":
                pkgName = "com.renneza.ishredder.android";
                break;
        }

        // The Play path is taken only when frequently is set and a purchase is stored. Otherwise
        // control continues to the free-license request below.
        if (frequently) {
            PurchaseRecord purchase = session.getPurchase();

            if (purchase != null) {
                RennezaApi rennezaApi = LicenseManager.createApi(context);

                String authorization = "Bearer ".concat(session.getToken(false));
                String appPackageName = context.getPackageName();
                String deviceName = UiUtils.getDeviceName(context);
                String model = UiUtils.getManufacturerModel();
                String deviceInfo = UiUtils.getDeviceInfo();
                GPlayLicenseRequest request = new GPlayLicenseRequest();
                request.purchaseToken = purchase.purchaseToken;
                request.productId = purchase.productId;
                request.comment = "";
                request.platform = 4;
                request.deviceName = deviceName;
                request.model = model;
                request.deviceInfo = deviceInfo;
                request.packageName = pkgName;
                request.type = 0;
                request.appPackageName = appPackageName;
                Call<LicenseResponse> call = rennezaApi.gPlayLicense(authorization, request);

                if (syncExecution) {
                    try {
                        Response<LicenseResponse> result = call.execute();
                        LicenseResponse response = result.body();

                        if (result.raw().isSuccessful() && response != null && response.success) {
                            LicenseResponse.Data data = response.data;
                            AccountInfo accountInfo = new AccountInfo(data.email, data.userId, data.license.key, data.token, data.license.product,
                                    data.license.type, data.license.name, data.license.expires, data.license.version, data.license.trial, data.license.active);
                            session.saveActivation(accountInfo);

                            // When the previous activation had another email, it is removed
                            // synchronously; that removal's result is not used and the method
                            // returns true.
                            if (currActivationEmail[0] != null && !currActivationEmail[0].equals(accountInfo.getEmail()))
                                removeDevice(true, true, null, currActivationEmail[0]);
                            return true;
                        } else {
                            ErrorResponse.ErrorInfo errorInfo = parseError(result.errorBody());

                            switch (errorInfo.code) {
                                // A first-try 401 refreshes synchronously and retries with
                                // firstTry false, and a repeated 401 marks the token expired.
                                // Either way the method then returns false unless the retry
                                // succeeds.
                                case 401:
                                    if (firstTry) {
                                        Boolean result_ = refreshSession(true, null);
                                        if (result_ != null && result_) {
                                            return verifyLicense(false, syncExecution, frequently, callback);
                                        }
                                    } else
                                        session.markTokenExpired();
                                    break;
                                case 404:
                                case 2022:
                                case 2024:
                                case 2025:
                                    // These codes switch to the free-license path with firstTry
                                    // true, and the result of that call is returned.
                                    return verifyLicense(true, syncExecution, false, callback);
                                default:
                                    break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                } else {
                    // useDevice is frequently, which is true here, and is passed on to the retry
                    // made after a session refresh.
                    call.enqueue(new ActivateCallback(this, currActivationEmail, callback, firstTry, syncExecution, frequently));
                }
                return null;
            }
        }

        // Free-license path, reached when frequently is false or no Play purchase is stored.
        RennezaApi rennezaApi = LicenseManager.createApi(context);

        String authorization = "Bearer ".concat(session.getToken(false));
        String deviceName = UiUtils.getDeviceName(context);
        String model = UiUtils.getManufacturerModel();
        String deviceInfo = UiUtils.getDeviceInfo();
        FreeLicenseRequest request = new FreeLicenseRequest();
        request.comment = "";
        request.platform = 4;
        request.deviceName = deviceName;
        request.model = model;
        request.deviceInfo = deviceInfo;
        request.packageName = pkgName;
        request.type = 0;
        request.force = false;
        Call<LicenseResponse> call = rennezaApi.freeLicense(authorization, request);

        if (syncExecution) {
            try {
                Response<LicenseResponse> result = call.execute();
                LicenseResponse response = result.body();

                if (result.raw().isSuccessful() && response != null && response.success) {
                    LicenseResponse.Data data = response.data;
                    // A successful answer is accepted only for a valid license whose name is in
                    // packageNames. Otherwise nothing is stored, the error codes are not examined,
                    // and the method returns false.
                    if (data.license.valid && Arrays.asList(packageNames).contains(data.license.name)) {
                        AccountInfo accountInfo = new AccountInfo(data.email, data.userId, data.license.key, data.token, data.license.product,
                                data.license.type, data.license.name, data.license.expires, data.license.version, data.license.trial, data.license.active);
                        session.saveActivation(accountInfo);

                        if (currActivationEmail[0] != null && !currActivationEmail[0].equals(accountInfo.getEmail()))
                            removeDevice(true, true, null, currActivationEmail[0]);
                        return true;
                    }
                } else {
                    ErrorResponse.ErrorInfo errorInfo = parseError(result.errorBody());

                    // Only 401 is handled here; a first try refreshes and retries with firstTry
                    // false.
                    switch (errorInfo.code) {
                        case 401:
                            if (firstTry) {
                                Boolean result_ = refreshSession(true, null);
                                if (result_ != null && result_) {
                                    return verifyLicense(false, syncExecution, false, callback);
                                }
                            } else
                                session.markTokenExpired();
                            break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // PackageActivateCallback applies the same license-name rule to the queued answer.
            call.enqueue(new PackageActivateCallback(this, currActivationEmail, callback, firstTry, syncExecution));
        }
        return null;
    }

    /**
     * Activates the given license key for this device.
     *
     * @param activationId License key
     * @param callback     Called with the error when the key is missing or the user is not logged in.
     */
    public final void activate(boolean firstTry, String activationId, SuccessCallback callback) {
        // callback must not be null, because every early exit here calls it without a check.
        if (activationId == null) {
            callback.onError(new IllegalArgumentException());
            return;
        }

        if (!session.hasToken(false)) {
            callback.onError(new MissingTokenException());
            return;
        }
        if (!session.hasToken(true)) {
            callback.onError(new UnauthorizedException());
            return;
        }

        String[] currActivationEmail = new String[1];
        try {
            // When no activation is stored, the NullPointerException is swallowed and the slot
            // stays null.
            currActivationEmail[0] = session.getActivation().getEmail();
        } catch (NullPointerException ignore) {
        }

        RennezaApi rennezaApi = LicenseManager.createApi(context);

        String authorization = "Bearer ".concat(session.getToken(false));
        context.getPackageName();
        String deviceName = UiUtils.getDeviceName(context);
        String model = UiUtils.getManufacturerModel();
        String deviceInfo = UiUtils.getDeviceInfo();
        ActivateRequest request = new ActivateRequest();
        request.licenseKey = activationId;
        request.comment = "";
        request.platform = 4;
        request.deviceName = deviceName;
        request.model = model;
        request.deviceInfo = deviceInfo;
        request.type = 0;

        // Always asynchronous; ActivateLicenseCallback receives the key, the previous email holder
        // and firstTry.
        rennezaApi.activateLicense(authorization, request)
                .enqueue(new ActivateLicenseCallback(this, activationId, currActivationEmail, callback, firstTry));
    }

    /**
     * Sends a password reset code to the given email.
     *
     * @param email    User email
     * @param callback Reset callback
     */
    public final void resetPassword(String email, final SuccessCallback callback) {
        // No token check, since this request carries no authorization header.
        RennezaApi rennezaApi = LicenseManager.createApi(context);
        rennezaApi.sendPasswordResetCode(email).enqueue(new PasswordResetCallback(callback));
    }

    /**
     * Assigns the license with the given key to the current user.
     *
     * @param purchaseToken License key
     * @param callback      Called when the key gets accepted or denied.
     */
    public final void verifyCode(boolean firstTry, String purchaseToken, SuccessCallback callback) {
        // callback must not be null; the early exits call it directly.
        if (!session.hasToken(false)) {
            callback.onError(new MissingTokenException());
            return;
        }
        if (!session.hasToken(true)) {
            callback.onError(new UnauthorizedException());
            return;
        }

        RennezaApi rennezaApi = LicenseManager.createApi(context);

        rennezaApi.assignLicenseToCurrentUser("Bearer ".concat(session.getToken(false)), purchaseToken)
                .enqueue(new AssignLicenseCallback(this, callback, purchaseToken, firstTry));
    }

    /**
     * Deletes the account of the current user.
     *
     * @param password Account password
     * @param callback callback
     */
    public final void deleteAccount(String password, final SuccessCallback callback) {
        // Only hasToken(true) is checked, and a failure is reported as ApiException(401) instead
        // of UnauthorizedException.
        if (!session.hasToken(true)) {
            callback.onError(new ApiException(401));
            return;
        }

        RennezaApi rennezaApi = LicenseManager.createApi(context);
        rennezaApi.deleteAccount("Bearer ".concat(session.getToken(false)), password)
                .enqueue(new ChangePasswordCallback(this, callback));
    }

    /**
     * Fetches the details of the current user and stores them.
     *
     * @param firstTry First try or retry?
     * @param callback Provided details object or error when not logged in
     */
    public final void fetchUserDetails(boolean firstTry, final UserDetailsListener callback) {
        if (!session.hasToken(false)) {
            callback.onError(new MissingTokenException());
            return;
        }
        if (!session.hasToken(true)) {
            callback.onError(new UnauthorizedException());
            return;
        }

        // The details stored before the request are kept in a one-element array so that
        // UserDetailsCallback can compare user ids once the answer arrives.
        UserDetails currDetails[] = new UserDetails[1];

        try {
            // Any failure reading stored details leaves the slot null, and then no id comparison
            // is made.
            currDetails[0] = session.getDetails();
        } catch (Exception ignore) {
        }

        RennezaApi rennezaApi = LicenseManager.createApi(context);
        Call<UserDetailsResponse> call = rennezaApi.getCurrentLoginInformations("Bearer ".concat(session.getToken(false)));
        call.enqueue(new UserDetailsCallback(this, currDetails, callback, firstTry));
    }

    /**
     * Fetches all licenses of the current account from the server.
     *
     * @param firstTry First try or retry?
     * @param callback Provided purchases or error when not logged in
     */
    public final void fetchPurchases(boolean firstTry, final PurchasesListener callback) {
        if (!session.hasToken(false)) {
            callback.onError(new MissingTokenException());
            return;
        }
        if (!session.hasToken(true)) {
            callback.onError(new UnauthorizedException());
            return;
        }

        RennezaApi rennezaApi = LicenseManager.createApi(context);
        Call<PurchasesResponse> call = rennezaApi.getAllCurrentUserLicenses("Bearer ".concat(session.getToken(false)));
        // PurchasesCallback delivers the list or the error, refreshing the session once on a
        // first-try 401.
        call.enqueue(new PurchasesCallback(this, callback, firstTry));
    }

    /**
     * Logs in by using the provided email and password.
     * After a successful response the tokens are stored and the user details are fetched.
     *
     * @param email       User email
     * @param password    User password
     * @param description Device info
     * @param callback    Login callback
     */
    public final void login(String email, String password, String description, final LoginCallback callback) {
        // Sends back the device token saved by an earlier login, or an empty string before the
        // first one.
        String deviceToken = session.prefs.getString("device_token", "");

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.email = email;
        loginRequest.password = password;
        loginRequest.rememberClient = false;
        loginRequest.deviceToken = deviceToken;
        loginRequest.description = description;
        loginRequest.twoFactorCode = null;

        RennezaApi rennezaApi = LicenseManager.createApi(context);

        // The request has no extra headers and always runs asynchronously; callback must not be
        // null.
        Call<TokenResponse> call = rennezaApi.authenticate(new HashMap<>(), loginRequest);
        call.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> result) {
                okhttp3.Response response = result.raw();
                if (response.isSuccessful()) {
                    TokenResponse tokenResponse = result.body();
                    if (tokenResponse != null && tokenResponse.success) {
                        // When two-factor authentication is required, only the user id is reported
                        // and no token is saved.
                        if (tokenResponse.data.twoFactorRequired) {
                            callback.onTwoFactor(tokenResponse.data.userId);
                        } else {
                            session.saveToken(tokenResponse);
                            String newDeviceToken = tokenResponse.data.deviceToken;
                            if (newDeviceToken != null)
                                session.prefs.edit().putString("device_token", newDeviceToken).apply();
                            // callback is passed where a UserDetailsListener is expected, so a
                            // successful login ends in its details callback. firstTry false means
                            // a 401 while fetching marks the token expired instead of refreshing.
                            fetchUserDetails(false, callback);
                        }
                        // A 2xx answer with success false skips this return and is treated as an
                        // error below.
                        return;
                    }
                }

                ErrorResponse.ErrorInfo errorInfo = parseError(result.errorBody());
                errorInfo.toString();
                // 401 answers are told apart by lowercase substrings of the description, with the
                // first match winning. A 401 that matches none is reported as NoAccountException,
                // and code 1008 as DeviceLimitException.
                if (errorInfo.code == 401) {
                    if (errorInfo.description().toLowerCase().contains(
                            "user account has been locked out"))
                        onFailure(call, new LockedException("User is locked for 5 min."));
                    else if (errorInfo.description().toLowerCase().contains(
                            "not active and can not log in"))
                        onFailure(call, new InactiveException());
                    else if (errorInfo.description().toLowerCase().contains(
                            "email address is not confirmed"))
                        onFailure(call, new UnconfirmedEmailException("Your email address is not confirmed. You can not login."));
                    else
                        onFailure(call, new NoAccountException("User has no account."));
                } else if (errorInfo.code == 1008) {
                    onFailure(call, new DeviceLimitException());
                } else {
                    onFailure(call, new ApiException(response.code()));
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Uses the stored refresh token to get a new access token.
     * Runs on the calling thread and returns the result when firstTry is set.
     *
     * @param callback Callback, may be null
     */
    public final Boolean refreshSession(final boolean firstTry, final SuccessCallback callback) {
        // With no stored refresh token it reports UnauthorizedException and returns false without
        // a request.
        String refresh_key = session.getOnlineToken();

        if (refresh_key.isEmpty()) {
            if (callback != null)
                callback.onError(new UnauthorizedException());
            return false;
        }

        RennezaApi rennezaApi = LicenseManager.createApi(context);

        RefreshTokenRequest tokenRequest = new RefreshTokenRequest();
        tokenRequest.refreshToken = refresh_key;
        Call<TokenResponse> call = rennezaApi.refreshToken(tokenRequest);
        // With firstTry set, the refresh runs synchronously and only the returned Boolean reports
        // the outcome; the callback is not called on this path.
        if (firstTry) {
            try {
                Response<TokenResponse> result = call.execute();
                if (result.raw().isSuccessful()) {
                    TokenResponse response = result.body();
                    if (response != null && response.success) {
                        session.saveToken(response);
                        return true;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        } else {
            call.enqueue(new Callback<TokenResponse>() {
                @Override
                public void onResponse(Call<TokenResponse> call, Response<TokenResponse> result) {
                    okhttp3.Response response = result.raw();
                    if (response.isSuccessful() && result.body() != null && result.body().success) {
                        // Saving the new token before onSuccess lets retry callbacks reissue their
                        // request with the fresh token.
                        session.saveToken(result.body());

                        if (callback != null)
                            callback.onSuccess();
                    } else {
                        ErrorResponse.ErrorInfo errorInfo = parseError(result.errorBody());
                        // A 401 is reported as UnauthorizedException, which the retry callbacks
                        // use to mark the token expired.
                        if (errorInfo.code == 401) {
                            onFailure(call, new UnauthorizedException());
                        } else {
                            onFailure(call, new ApiException(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<TokenResponse> call, Throwable t) {
                    if (callback != null)
                        callback.onError(t);
                }
            });
        }
        return null;
    }

    /**
     * Starts the registration of a new user.
     *
     * @param username      User name, also sent as email address
     * @param password      User password
     * @param receiveOffers Accept offers?
     * @param callback      Register callback
     */
    public final void register(String first_name, String last_name, String username, String password,
                               boolean receiveOffers, final RegisterParams callback) {
        RennezaApi rennezaApi = LicenseManager.createApi(context);
        // The user name is also sent as the email address, and source is always empty.
        RegisterRequest request = new RegisterRequest();
        request.source = "";
        request.firstName = first_name;
        request.lastName = last_name;
        request.userName = username;
        request.emailAddress = username;
        request.password = password;
        request.receiveOffers = receiveOffers;
        rennezaApi.register(request).enqueue(new RegisterCallback(this, username, callback));
    }

    /**
     * Removes the license activation with the given id.
     *
     * @param firstTry     First try or retry?
     * @param callback     Refresh status callback
     * @param currentEmail Activation to remove.
     */
    public final Boolean removeDevice(boolean firstTry, boolean syncExecution,
                                      final SuccessCallback callback, String currentEmail) {
        // A null email means there is nothing to remove: the callback gets onSuccess, but the
        // method returns false.
        if (currentEmail == null) {
            if (callback != null)
                callback.onSuccess();
            return false;
        }

        if (!session.hasToken(false)) {
            if (callback != null)
                callback.onError(new MissingTokenException());
            return false;
        }
        if (!session.hasToken(true)) {
            if (callback != null)
                callback.onError(new UnauthorizedException());
            return false;
        }

        RennezaApi rennezaApi = LicenseManager.createApi(context);
        // The activation is addressed by email, both here and in DeleteSessionCallback.
        Call<ErrorResponse> call = rennezaApi.deleteActivation("Bearer ".concat(session.getToken(false)), currentEmail);
        if (syncExecution) {
            try {
                Response<ErrorResponse> result = call.execute();
                ErrorResponse response = result.body();
                if (result.raw().isSuccessful() && response != null && response.success) {
                    try {
                        // The local activation is cleared only when it belongs to the removed
                        // email; a missing one is ignored.
                        if (session.getActivation().getEmail().equals(currentEmail))
                            session.clearActivation();
                    } catch (NullPointerException ignore) {
                    }
                    return true;
                } else {
                    ErrorResponse.ErrorInfo errorInfo = parseError(result.errorBody());

                    if (errorInfo.code == 401) {
                        // A first-try 401 refreshes through a new LicenseManager and retries with
                        // firstTry false; a repeated 401 marks the token expired. Any other
                        // failure or exception returns false.
                        if (firstTry) {
                            LicenseManager licenseManager = new LicenseManager(context);
                            Boolean result_ = licenseManager.refreshSession(true, null);
                            if (result_ != null && result_) {
                                return removeDevice(false, syncExecution, callback, currentEmail);
                            }
                        } else
                            session.markTokenExpired();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // The asynchronous path reports only through DeleteSessionCallback, and the method
            // returns null.
            call.enqueue(new DeleteSessionCallback(this, currentEmail, callback, firstTry, syncExecution));
        }
        return null;
    }

    public final void sendConfirmation(String email, SuccessCallback callback) {
        RennezaApi rennezaApi = LicenseManager.createApi(context);
        rennezaApi.sendEmailConfirmationCode(email).enqueue(new SendEmailCallback(callback));
    }

    /**
     * showView is sent as the user id of the two-factor request, with "Email" as the provider.
     * SendEmailCallback reports the result, as it does for sendConfirmation.
     */
    public final void requestEmailCode(int showView, final SuccessCallback callback) {
        RennezaApi rennezaApi = LicenseManager.createApi(context);

        TwoFactorRequest twoFactorRequest = new TwoFactorRequest();
        twoFactorRequest.userId = showView;
        twoFactorRequest.provider = "Email";

        rennezaApi.sendTwoFactorAuthCode(twoFactorRequest).enqueue(new SendEmailCallback(callback));
    }
}
