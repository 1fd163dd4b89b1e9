/*
 * Retrofit endpoint declarations for the account and licensing server. They cover sign-in,
 * sign-out, token refresh, registration, confirmation and reset codes, license activation and
 * assignment, activation lookup and deletion, account deletion, and listing the user's licenses.
 * Each method returns a Retrofit Call, and the callback classes here handle the replies for
 * activation, assignment, activation lookup and registration. Calls that act for a signed-in user
 * take the Authorization header value as an argument. Two-factor, refresh, registration and the
 * code-sending calls take none, and authenticate takes a free header map.
 */
package com.renneza.module.myps;

import java.util.Map;

import dto.ActivateRequest;
import dto.ActivationResponse;
import dto.ErrorResponse;
import dto.AssignLicenseResponse;
import dto.LoginRequest;
import dto.TokenResponse;
import dto.FreeLicenseRequest;
import dto.GPlayLicenseRequest;
import dto.LicenseResponse;
import dto.PurchasesResponse;
import dto.UserDetailsResponse;
import dto.RefreshTokenRequest;
import dto.RegisterRequest;
import dto.RegisterResponse;
import dto.TwoFactorRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface RennezaApi {
    /**
     * Extra headers come from a map rather than a fixed Authorization parameter.
     */
    @POST("/api/TokenAuth/Authenticate")
    Call<TokenResponse> authenticate(@HeaderMap Map<String, String> headers, @Body LoginRequest login);

    @POST("/api/TokenAuth/Logout")
    Call<ErrorResponse> logout(@Header("Authorization") String header);

    /**
     * The password travels as a query parameter on a DELETE request.
     */
    @DELETE("/api/services/app/Session/DeleteAccount")
    Call<ErrorResponse> deleteAccount(@Header("Authorization") String header, @Query("Password") String password);

    @POST("/api/TokenAuth/SendTwoFactorAuthCode")
    Call<ErrorResponse> sendTwoFactorAuthCode(@Body TwoFactorRequest twoFactorAuth);

    @POST("/api/TokenAuth/RefreshToken")
    Call<TokenResponse> refreshToken(@Body RefreshTokenRequest refreshToken);

    @POST("/api/services/app/Account/Register")
    Call<RegisterResponse> register(@Body RegisterRequest register);

    @POST("/api/services/app/Account/SendEmailConfirmationCode")
    Call<ErrorResponse> sendEmailConfirmationCode(@Query("email") String email);

    @POST("/api/services/app/Account/SendPasswordResetCode")
    Call<ErrorResponse> sendPasswordResetCode(@Query("emailAddress") String email);

    @POST("/api/services/app/License/ActivateLicense")
    Call<LicenseResponse> activateLicense(@Header("Authorization") String header, @Body ActivateRequest activateLicense);

    @POST("/api/services/app/License/GPlayLicense")
    Call<LicenseResponse> gPlayLicense(@Header("Authorization") String header, @Body GPlayLicenseRequest gPlayActivateLicense);

    @POST("/api/services/app/License/FreeLicense")
    Call<LicenseResponse> freeLicense(@Header("Authorization") String header, @Body FreeLicenseRequest revokeFreeLicense);

    /**
     * The short key travels as a query parameter; AssignLicenseCallback handles the reply.
     */
    @POST("/api/services/app/License/AssignLicenseToCurrentUser")
    Call<AssignLicenseResponse> assignLicenseToCurrentUser(@Header("Authorization") String header, @Query("shortKey") String shortKey);

    /**
     * The activation to delete is named by the activationId query parameter.
     */
    @DELETE("/api/services/app/License/DeleteActivation")
    Call<ErrorResponse> deleteActivation(@Header("Authorization") String header, @Query("activationId") String activationId);

    /**
     * The activation id is sent under the query name id; IsActivatedCallback handles the reply.
     */
    @GET("/api/services/app/License/GetActivation")
    Call<ActivationResponse> getActivation(@Header("Authorization") String header, @Query("id") String activationId);

    @GET("/api/services/app/Session/GetCurrentLoginInformations")
    Call<UserDetailsResponse> getCurrentLoginInformations(@Header("Authorization") String header);

    @GET("/api/services/app/License/GetAllCurrentUserLicenses")
    Call<PurchasesResponse> getAllCurrentUserLicenses(@Header("Authorization") String header);
}
