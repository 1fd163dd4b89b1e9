/*
 * Runs when a token refresh finishes: on success it casts its stored objects back and logs the
 * threat again through CloudReporter.logDetection with false, and a failed refresh does nothing.
 */
package app.cloud;

import app.scan2.AppMatch;
import app.scan2.Match;

import app.util.ResultCallback;

import com.renneza.quatavo.DeviceStatus;

/**
 * Fields are untyped: they hold DeviceStatus, Match, NestedFile and String. A mismatch fails with
 * ClassCastException.
 */
public final class ThreatReportRetry implements ResultCallback {
    public final Object owner;
    public final Object threat;
    public final Object detected;
    public final Object scan;

    /**
     * The argument order differs from logDetection's order of threat, scan, owner, detected, so
     * each value must go in its named slot.
     */
    public ThreatReportRetry(Object owner, Object scan, Object threat, Object detected) {
        this.owner = owner;
        this.scan = scan;
        this.threat = threat;
        this.detected = detected;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            CloudReporter.logDetection((AppMatch.NestedFile) this.threat, (Match) this.scan, (DeviceStatus) this.owner, (String) this.detected, false);
        }
    }
}
