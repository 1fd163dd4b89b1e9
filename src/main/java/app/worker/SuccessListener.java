/*
 * Handles the cloud sign-in's response body. Only a JSON object whose success field is true and
 * which has a token stores the token and reports true. Anything else, including text that does not
 * parse, reports false.
 */
package app.worker;

import androidx.preference.PreferenceManager;

import app.util.ResultCallback;

import com.android.volley.Response;
import com.renneza.quatavo.DeviceStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer of the cloud sign-in: on success its token is stored as key_cloud_token.
 */
public final class SuccessListener implements Response.Listener<String> {
    public final DeviceStatus context;
    public final ResultCallback callback;

    public SuccessListener(DeviceStatus context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // All three conditions must hold. For example, {"success":true} without a token falls
            // through and reports false.
            if (json.has("success") && json.getBoolean("success") && json.has("token")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_cloud_token", json.getString("token")).apply();
                callback.onResult(true);
                return;
            }
        } catch (JSONException ignored) {
        }
        // This line is reached both when fields are missing and when parsing throws, so the
        // callback runs exactly once on every path.
        callback.onResult(false);
    }
}
