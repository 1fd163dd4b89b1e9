/*
 * Handles the reply to creating a new account. On success the email is saved to default
 * preferences as user_email. If the server says the account cannot log in yet, a non-cancelable
 * dialog asks the user to confirm by email, and closing it finishes the screen; otherwise the
 * stored username and password log the user in at once. Failures are shown to the user: a taken
 * name as a toast, a shop-account error as a dialog with a web registration link, HTTP errors as a
 * status toast and anything else as a network-failure toast.
 */
package com.renneza.module.myps;

import android.content.Intent;

import android.net.Uri;

import com.renneza.module.myps.activity.RegisterParams;

import dto.ErrorResponse;

import dto.RegisterResponse;

import exceptions.ApiException;

import exceptions.ShopAccountRequiredException;

import exceptions.UserTakenException;

import android.content.Context;

import androidx.preference.PreferenceManager;

import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RegisterCallback implements Callback<RegisterResponse> {
    public final LicenseManager manager;
    public final String email;
    public final RegisterParams listener;

    public RegisterCallback(LicenseManager manager, String email, RegisterParams listener) {
        this.manager = manager;
        this.email = email;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
        okhttp3.Response httpResponse = response.raw();
        if (httpResponse.isSuccessful()) {
            RegisterResponse body = response.body();
            if (body != null && body.success) {
                Context context = this.manager.context;
                // The email is saved before the can-login check, so both branches keep it.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_email", email).apply();

                if (!body.result.canLogin) {
                    /*
                     * User needs to activate account using email
                     */
                    listener.progressDialog.dismissDialog();
                    ProtectDialogBuilder dialog = new ProtectDialogBuilder(listener.context);
                    dialog.setHeaderText(listener.context.getString(R.string.module_myps_activate));
                    dialog.setMessageText(listener.context.getString(R.string.module_myps_activate_message));
                    // The dialog cannot be cancelled, so closing it through this button, which
                    // finishes the screen, is its way out.
                    dialog.setActionButton(listener.context.getString(R.string.button_close), (d, which) -> listener.context.finish());
                    dialog.setCancelable(false);
                    dialog.showDialog();
                } else {
                    listener.progressDialog.setMessageText(listener.context.getString(R.string.module_myps_activate_5));
                    // The login reply goes to the activity package's RegisterCallback, a different
                    // class from this one.
                    listener.manager.login(listener.username, listener.password, null, new com.renneza.module.myps.activity.RegisterCallback(listener));
                }
                return;
            }
        }

        ErrorResponse.ErrorInfo error = LicenseManager.parseError(response.errorBody());
        // Code 5007 is the only code given its own exception here.
        if (error.code == 5007) {
            onFailure(call, new UserTakenException("User is already taken."));
        } else if (error.getMessage().contains("consider using the 'Register with Renneza Shop Account'")) {
            onFailure(call, new ShopAccountRequiredException("Please consider using the 'Register with Example Shop Account' option to create an account."));
        } else {
            onFailure(call, new ApiException(httpResponse.code()));
        }
    }

    @Override
    public void onFailure(Call<RegisterResponse> call, Throwable throwable) {
        // The progress dialog is dismissed first for every kind of failure.
        listener.progressDialog.dismissDialog();
        if (throwable instanceof UserTakenException) {
            UiUtils.ToastHelper.showToast(listener.context, listener.context.getString(R.string.client_report_message_error_4));
        } else if (throwable instanceof ApiException) {
            // The status string is filled with the fixed tag "E=2", not with the HTTP code held in
            // the exception.
            UiUtils.ToastHelper.showToast(listener.context, String.format(listener.context.getString(R.string.http_status_error), "E=2"));
        } else if (throwable instanceof ShopAccountRequiredException) {
            ProtectDialogBuilder dialog = new ProtectDialogBuilder(listener.context);
            dialog.setHeaderText(listener.context.getString(R.string.module_myps_register_error_title));
            dialog.setMessageText(listener.context.getString(R.string.module_myps_register_error_message));
            dialog.setActionButtonRes(R.string.button_use_customer_account, (d, which) ->
                    listener.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://my.vendor.example/account/register"))));
            dialog.setDismissButtonRes(R.string.dialog_close);
            dialog.showDialog();
        } else {
            // Any other throwable lands here, including the network errors Retrofit passes to
            // onFailure.
            UiUtils.ToastHelper.showToast(listener.context, listener.context.getString(R.string.crop_settings_failed_not_network));
        }
    }
}
