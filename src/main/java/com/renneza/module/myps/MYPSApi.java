/*
 * Declares the service's token, account, session and license endpoints, one method per path, each
 * returning an ec.b_2 typed with its response model. Every method that acts for the signed-in user
 * takes, as its first parameter, a string bound to the name "Authorization". The other methods
 * take a request model object or a string bound to a fixed name.
 */
package com.renneza.module.myps;

import gc.o_2;
import gc.t_2;

import java.util.Map;

import app.network.model.ActivateRequest;
import app.network.model.ActivateResponse;
import app.network.model.ActivationResponse;
import app.network.model.DeactivateResponse;
import app.network.model.ExternalLoginRequest;
import app.network.model.GeneralResponse;
import app.network.model.ItemsResponse;
import app.network.model.LoginRequest;
import app.network.model.LoginResponse;
import app.network.model.RefreshTokenRequest;
import app.network.model.RegisterRequest;
import app.network.model.RegisterResponse;
import app.network.model.UserDetailResponse;

interface MYPSApi {
    /**
     * This is the only method that takes a map, which the caller supplies alongside the
     * LoginRequest.
     */
    @o_2("/api/TokenAuth/Authenticate")
    ec.b_2<LoginResponse> authenticate(@gc.j_2 Map<String, String> headers, @gc.a_2 LoginRequest loginRequest);

    @o_2("/api/TokenAuth/RefreshToken")
    ec.b_2<LoginResponse> refreshToken(@gc.a_2 RefreshTokenRequest refreshTokenRequest);

    @o_2("/api/TokenAuth/Logout")
    ec.b_2<GeneralResponse> logout(@gc.i_2("Authorization") String bearerToken);

    @o_2("/api/services/app/Account/SendPasswordResetCode")
    ec.b_2<GeneralResponse> sendPasswordResetCode(@t_2("emailAddress") String email);

    /**
     * Deleting the account needs both the Authorization string and the password, sent under the
     * name "Password".
     */
    @gc.b_2("/api/services/app/Session/DeleteAccount")
    ec.b_2<GeneralResponse> deleteAccount(@gc.i_2("Authorization") String authHeader, @t_2("Password") String password);

    @o_2("/api/TokenAuth/SendTwoFactorAuthCode")
    ec.b_2<GeneralResponse> sendTwoFactorAuthCode(@gc.a_2 ExternalLoginRequest externalLoginRequest);

    @o_2("/api/services/app/Account/Register")
    ec.b_2<RegisterResponse> register(@gc.a_2 RegisterRequest registrationRequest);

    @o_2("/api/services/app/Account/SendEmailConfirmationCode")
    ec.b_2<GeneralResponse> sendEmailConfirmationCode(@t_2("email") String email);

    @o_2("/api/services/app/License/ActivateLicense")
    ec.b_2<ActivateResponse> activateLicense(@gc.i_2("Authorization") String authHeader, @gc.a_2 ActivateRequest activateRequest);

    /**
     * The result is typed as DeactivateResponse, so callers read that model for this call.
     */
    @o_2("/api/services/app/License/AssignLicenseToCurrentUser")
    ec.b_2<DeactivateResponse> assignLicenseToCurrentUser(@gc.i_2("Authorization") String authHeader, @t_2("shortKey") String shortKey);

    /**
     * getActivation and deleteActivation both take an activation id, but under different names,
     * "id" and "activationId". Each name must match what the server expects.
     */
    @gc.f_2("/api/services/app/License/GetActivation")
    ec.b_2<ActivationResponse> getActivation(@gc.i_2("Authorization") String authHeader, @t_2("id") String activationId);

    @gc.b_2("/api/services/app/License/DeleteActivation")
    ec.b_2<GeneralResponse> deleteActivation(@gc.i_2("Authorization") String authHeader, @t_2("activationId") String id);

    @gc.f_2("/api/services/app/License/GetAllCurrentUserLicenses")
    ec.b_2<ItemsResponse> getAllLicenses(@gc.i_2("Authorization") String authHeader);

    @gc.f_2("/api/services/app/Session/GetCurrentLoginInformations")
    ec.b_2<UserDetailResponse> getCurrentLoginInformations(@gc.i_2("Authorization") String authHeader);
}
