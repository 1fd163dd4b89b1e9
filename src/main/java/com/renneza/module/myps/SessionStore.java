/*
 * Stores session data in the default shared preferences: a JSON token response, an online-expired
 * flag, an offline date, and JSON activation, purchase and details records. saveToken stamps the
 * token with the current time. getToken and getOnlineToken add expiresIn or refreshExpiresIn
 * seconds to that stamp to judge whether a token is still valid. The flag set by markTokenExpired
 * makes getOnlineToken and expiry-checked getToken return empty until the next saveToken clears
 * it. Most reads turn failures into empty strings or null; getActivation and getDetails throw
 * NullPointerException instead.
 */
package com.renneza.module.myps;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;

import androidx.preference.PreferenceManager;

import dto.TokenResponse;
import model.AccountInfo;
import model.PurchaseRecord;
import model.UserDetails;

/**
 * Keeps the local user session in shared preferences: tokens, activation data,
 * purchase and account details.
 */
public final class SessionStore {

    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_EXPIRED = "my_token_expired_online";
    /**
     * Holds an epoch-milliseconds string that isOfflineExpired parses.
     */
    private static final String KEY_OFFLINE_DATE = "user_offline_date";
    private static final String KEY_ACTIVATION = "user_activation";
    private static final String KEY_PURCHASE = "gplay_purchase";
    private static final String KEY_DETAILS = "user_details";

    public final SharedPreferences prefs;
    public final Gson gson = new Gson();

    public SessionStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Builds a fresh store on each call, so it needs no instance.
     */
    public static boolean isLoggedIn(Context context, boolean checkExpiry) {
        return new SessionStore(context).hasToken(checkExpiry);
    }

    // ── Token Management ────────────────────────────────────────────────
    public final String getToken(boolean checkExpiry) {
        SharedPreferences p = prefs;
        String accessToken = "";
        try {
            String json = p.getString(KEY_TOKEN, "");
            if (!json.isEmpty()) {
                TokenResponse token = gson.fromJson(json, TokenResponse.class);
                if (token != null) {
                    // Without an expiry check, the access token is returned regardless of its age
                    // or the expired flag.
                    if (!checkExpiry) {
                        accessToken = token.data.accessToken;
                    } else if (!p.getBoolean(KEY_EXPIRED, false)) {
                        TokenResponse.TokenData data = token.data;
                        boolean valid = false;
                        try {
                            Calendar cal = Calendar.getInstance();
                            // For example, issuedAt "1000000" with expiresIn "3600" stays valid
                            // until 1000000 + 3600000 ms; non-numeric fields throw and leave the
                            // token invalid.
                            cal.setTimeInMillis(Long.parseLong(data.issuedAt));
                            cal.add(Calendar.SECOND, Integer.parseInt(data.expiresIn));
                            if (cal.getTimeInMillis() > System.currentTimeMillis()) {
                                valid = true;
                            }
                        } catch (Exception ignored) {
                        }
                        if (valid) {
                            accessToken = token.data.accessToken;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return accessToken.isEmpty() ? "" : accessToken;
    }

    public final String getOnlineToken() {
        SharedPreferences p = prefs;
        try {
            // The expired flag blocks the refresh token as well.
            if (p.getBoolean(KEY_EXPIRED, false)) return "";
            String json = p.getString(KEY_TOKEN, "");
            if (!json.isEmpty()) {
                TokenResponse token = gson.fromJson(json, TokenResponse.class);
                if (token != null) {
                    TokenResponse.TokenData data = token.data;
                    boolean valid = false;
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(Long.parseLong(data.issuedAt));
                        // The refresh window is measured with its own length from the same issue
                        // time.
                        cal.add(Calendar.SECOND, Integer.parseInt(data.refreshExpiresIn));
                        if (cal.getTimeInMillis() > System.currentTimeMillis()) {
                            valid = true;
                        }
                    } catch (Exception ignored) {
                    }
                    if (valid) {
                        return token.data.refreshToken;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public final void markTokenExpired() {
        prefs.edit().putBoolean(KEY_EXPIRED, true).apply();
    }

    public final boolean hasToken(boolean checkExpiry) {
        if (!getToken(checkExpiry).isEmpty()) return true;
        // With an expiry check, a still-valid refresh token counts as logged in even after the
        // access token has lapsed; without the check, only the access token matters.
        return checkExpiry && !getOnlineToken().isEmpty();
    }

    public final boolean isOfflineExpired() {
        String dateStr = prefs.getString(KEY_OFFLINE_DATE, "");
        if (!dateStr.isEmpty()) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(Long.parseLong(dateStr));
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // The deadline is the stored time with HOUR, MINUTE, SECOND and MILLISECOND set to
                // zero, plus seven days.
                cal.add(Calendar.DATE, 7);
                if (System.currentTimeMillis() >= cal.getTimeInMillis()) {
                    // Reaching the deadline wipes the session as a side effect; an unparseable
                    // date returns false and clears nothing.
                    clearSession();
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Clears the activation, token, details, offline date and expired flag, but keeps the purchase
     * record.
     */
    public final void clearSession() {
        clearActivation();
        prefs.edit().remove(KEY_TOKEN).apply();
        prefs.edit().remove(KEY_DETAILS).apply();
        prefs.edit().remove(KEY_OFFLINE_DATE).apply();
        prefs.edit().remove(KEY_EXPIRED).apply();
    }

    // ── Activation ──────────────────────────────────────────────────────
    public final AccountInfo getActivation() {
        try {
            // A missing key parses to null and malformed JSON throws; both cases clear the stored
            // activation and throw NullPointerException, so callers must catch it.
            AccountInfo info = gson.fromJson(prefs.getString(KEY_ACTIVATION, ""), AccountInfo.class);
            if (info == null) {
                clearActivation();
                throw new NullPointerException();
            }
            return info;
        } catch (JsonSyntaxException e) {
            clearActivation();
            throw new NullPointerException();
        }
    }

    public final void saveActivation(AccountInfo info) {
        prefs.edit().putString(KEY_ACTIVATION, gson.toJson(info)).apply();
    }

    public final void clearActivation() {
        prefs.edit().remove(KEY_ACTIVATION).apply();
    }

    // ── Purchase ────────────────────────────────────────────────────────
    public final PurchaseRecord getPurchase() {
        try {
            String json = prefs.getString(KEY_PURCHASE, "");
            // Returns null both when nothing is stored and when parsing fails.
            return json.isEmpty() ? null : gson.fromJson(json, PurchaseRecord.class);
        } catch (Throwable e) {
            return null;
        }
    }

    public final void clearDetails() {
        prefs.edit().remove(KEY_DETAILS).apply();
    }

    // ── Details ─────────────────────────────────────────────────────────
    public final UserDetails getDetails() {
        try {
            // Behaves like getActivation but leaves the stored details in place on failure.
            UserDetails details = gson.fromJson(prefs.getString(KEY_DETAILS, ""), UserDetails.class);
            if (details == null) throw new NullPointerException();
            return details;
        } catch (JsonSyntaxException e) {
            throw new NullPointerException();
        }
    }

    // ── Token Save ──────────────────────────────────────────────────────
    public final void saveToken(TokenResponse token) {
        SharedPreferences p = prefs;
        // A fresh token clears the offline date and the expired flag, so both token reads treat it
        // as new.
        p.edit().remove(KEY_OFFLINE_DATE).apply();
        p.edit().remove(KEY_EXPIRED).apply();
        TokenResponse.TokenData data = token.data;
        String ts = String.valueOf(System.currentTimeMillis());
        TokenResponse.TokenData d = data;
        // This overwrites issuedAt on the caller's own token object with the save time; a null
        // data object throws here.
        d.issuedAt = ts;
        Gson g = new Gson();
        p.edit().putString(KEY_TOKEN, g.toJson(token)).apply();
    }

    // ── History ─────────────────────────────────────────────────────────
    public final java.util.ArrayList<Long> getActivationHistory() {
        try {
            String raw = prefs.getString("last_time_is_activated_request", "");
            // Entries are split on the separator string; an empty value yields an empty list, and
            // any non-numeric entry makes the whole read return an empty list.
            String[] entries = TextUtils.split(raw, "‚‗‚");
            java.util.ArrayList<Long> list = new java.util.ArrayList<>();
            for (String entry : entries) {
                list.add(Long.parseLong(entry));
            }
            return list;
        } catch (Throwable e) {
            e.printStackTrace();
            return new java.util.ArrayList<>();
        }
    }
}
