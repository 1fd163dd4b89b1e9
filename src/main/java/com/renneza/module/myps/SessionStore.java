package com.renneza.module.myps;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Objects;

import app.base.SharedPrefsUtil;
import model.Activation;
import model.LoginResult;

/**
 * Login token, user details and activation kept as strings in the default shared preferences, with
 * Gson JSON for objects.
 */
public class SessionStore {

    public final SharedPreferences preferences;
    public final Gson gson = new Gson();

    public SessionStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getToken() {
        return preferences.getString("user_token", "");
    }

    public Activation getActivation() {
        // Throws NullPointerException when the stored JSON yields null.
        return Objects.requireNonNull(gson.fromJson(preferences.getString("user_activation", ""), Activation.class));
    }

    public LoginResult getDetails() {
        return Objects.requireNonNull(gson.fromJson(preferences.getString("user_details", ""), LoginResult.class));
    }

    public boolean hasActivation() {
        String licence = preferences.getString("user_activation", "");
        // An empty stored string counts as no activation.
        return licence != null && !licence.isEmpty();
    }

    public boolean isLoggedIn() {
        // An empty token means logged out.
        return getToken() != null && !getToken().equals("");
    }

    public void logout() {
        // Logging out also drops the saved activation.
        clearActivation();
        SharedPrefsUtil.remove2(preferences, "user_token");
        SharedPrefsUtil.remove2(preferences, "user_details");
    }

    public void clearActivation() {
        SharedPrefsUtil.remove2(preferences, "user_activation");
    }

    public void saveActivation(Activation activation) {
        // apply() writes to disk in the background; later reads in this process see the new value
        // at once.
        preferences.edit().putString("user_activation", gson.toJson(activation)).apply();
    }
}
