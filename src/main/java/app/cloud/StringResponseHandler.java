/*
 * Handles a scan report reply the same way as the JSON reply handler, but the reply arrives as a
 * string and is parsed here first. On success the scan's id is recorded, each nested file of the
 * results that the scan does not ignore is logged with the "detected" extra, and the scan is
 * saved. An "Invalid token" message with retry allowed triggers a token refresh with an
 * IndexedCallback of index 1.
 */
package app.cloud;

import com.android.volley.Response;

import app.scan2.AppMatch;
import app.scan2.Match;

import app.worker.IndexedCallback;

import com.renneza.quatavo.DeviceStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringResponseHandler implements Response.Listener {
    public final Match scan;
    public final AppMatch results;
    public final DeviceStatus deviceStatus;
    public final HashMap extras;
    public final boolean retryOnInvalidToken;

    public StringResponseHandler(Match scan, AppMatch results, DeviceStatus deviceStatus, HashMap extras, boolean retryOnInvalidToken) {
        this.scan = scan;
        this.results = results;
        this.deviceStatus = deviceStatus;
        this.extras = extras;
        this.retryOnInvalidToken = retryOnInvalidToken;
    }

    @Override
    public final void onResponse(Object obj) {
        String body = (String) obj;
        try {
            // A body that is not a JSON object throws JSONException here, so nothing is recorded
            // or saved.
            JSONObject response = new JSONObject(body);
            if (response.has("success") && response.getBoolean("success")) {
                this.scan.getReportedIds().add(this.scan.getId());
                for (AppMatch.NestedFile file : this.results.getNestedFiles()) {
                    if (!this.scan.isIgnored(file)) {
                        CloudReporter.logDetection(file, this.scan, this.deviceStatus, (String) this.extras.get("detected"), true);
                    }
                }
                DeviceStatus.instance.getThreatScanner().save(this.scan);
            } else if (response.getString("message").contains("Invalid token") && this.retryOnInvalidToken) {
                CloudReporter.refreshToken(this.deviceStatus, new IndexedCallback(this.deviceStatus, 1, this.scan));
            }
        } catch (JSONException e) {
            // a malformed response is ignored
        }
    }
}
