/*
 * Handles the JSON reply to a scan report. When the reply says success, it adds the scan's id to
 * its reported ids, passes each result file the scan does not ignore to CloudReporter.logDetection
 * with the "detected" extra, and saves the scan through the shared DeviceStatus threat scanner.
 * When the reply instead carries an "Invalid token" message and retrying is allowed, it requests a
 * token refresh with an IndexedCallback built from index 2 and the scan.
 */
package app.cloud;

import com.android.volley.Response;

import app.scan2.AppMatch;
import app.scan2.FileMatch;
import app.scan2.Match;

import app.worker.IndexedCallback;

import com.renneza.quatavo.DeviceStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseHandler implements Response.Listener {
    public final Match scan;
    public final FileMatch results;
    public final DeviceStatus deviceStatus;
    public final HashMap extras;
    public final boolean retryOnInvalidToken;

    public JsonResponseHandler(Match scan, FileMatch results, DeviceStatus deviceStatus, HashMap extras, boolean retryOnInvalidToken) {
        this.scan = scan;
        this.results = results;
        this.deviceStatus = deviceStatus;
        this.extras = extras;
        this.retryOnInvalidToken = retryOnInvalidToken;
    }

    @Override
    public final void onResponse(Object obj) {
        JSONObject response = (JSONObject) obj;
        try {
            // A missing or false "success" falls to the next branch, where a missing "message"
            // makes getString throw JSONException and the reply is dropped.
            if (response.has("success") && response.getBoolean("success")) {
                this.scan.getReportedIds().add(this.scan.getId());
                for (AppMatch.NestedFile file : this.results.getFiles()) {
                    if (!this.scan.isIgnored(file)) {
                        String detected = (String) this.extras.get("detected");
                        CloudReporter.logDetection(file, this.scan, this.deviceStatus, detected, true);
                    }
                }
                DeviceStatus.instance.getThreatScanner().save(this.scan);
            } else if (response.getString("message").contains("Invalid token") && this.retryOnInvalidToken) {
                CloudReporter.refreshToken(this.deviceStatus, new IndexedCallback(this.deviceStatus, 2, this.scan));
            }
        } catch (JSONException e) {
            // a response without the expected fields is ignored
        }
    }
}
