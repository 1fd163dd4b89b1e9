package app.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Points the hidden server URLs at the stand-in server. Where the default-preferences string
 * "server_url" is set, a call goes to server_url + "/" + the URL string as it stands,
 * URL-encoded; otherwise it goes where the code says.
 */
public final class ServerUrls {

    public static String resolve(Context context, String hiddenUrl) {
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url", null);
        if (serverUrl == null || serverUrl.isEmpty()) {
            return hiddenUrl;
        }
        try {
            return serverUrl + "/" + URLEncoder.encode(hiddenUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return hiddenUrl;
        }
    }
}
