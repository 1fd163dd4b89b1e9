/*
 * Handles the JSON reply to a single threat report. Success records the threat's hash code in the
 * scan's reported hashes. An "Invalid token" message with retry allowed starts a token refresh
 * whose ThreatReportRetry callback carries the same device status, scan, threat and detected
 * string.
 */
package app.cloud;

import com.android.volley.Response;

import app.scan2.AppMatch;
import app.scan2.Match;

import com.renneza.quatavo.DeviceStatus;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThreatResponseHandler implements Response.Listener {
    public final Match scan;
    public final AppMatch.NestedFile threat;
    public final boolean retryOnInvalidToken;
    public final DeviceStatus deviceStatus;
    public final String detected;

    public ThreatResponseHandler(AppMatch.NestedFile threat, Match scan, DeviceStatus deviceStatus, String detected, boolean retryOnInvalidToken) {
        this.scan = scan;
        this.threat = threat;
        this.retryOnInvalidToken = retryOnInvalidToken;
        this.deviceStatus = deviceStatus;
        this.detected = detected;
    }

    @Override
    public final void onResponse(Object obj) {
        JSONObject response = (JSONObject) obj;
        try {
            // When "success" is absent or false and "message" is also absent, getString throws and
            // the reply is ignored.
            if (response.has("success") && response.getBoolean("success")) {
                // Only the hash code is kept, not the file object itself.
                this.scan.getReportedHashes().add(this.threat.hashCode());
                return;
            }
            if (response.getString("message").contains("Invalid token") && this.retryOnInvalidToken) {
                // After the refresh, ThreatReportRetry.onResult logs the threat again with retry
                // turned off.
                CloudReporter.refreshToken(this.deviceStatus, new ThreatReportRetry(this.deviceStatus, this.scan, this.threat, this.detected));
            }
        } catch (JSONException e) {
            // a response without the expected fields is ignored
        }
    }
}
