package app.cloud;

import app.scan2.AppMatch;
import app.scan2.Match;

import app.util.ResultCallback;

import com.renneza.quatavo.DeviceStatus;

/**
 * Fields are untyped: they hold DeviceStatus, Match, NestedFile and String. A mismatch fails with
 * ClassCastException.
 */
public final class PurchaseCallbacks implements ResultCallback {
    public final Object owner;
    public final Object threat;
    public final Object detected;
    public final Object scan;

    public PurchaseCallbacks(Object obj, Object obj2, Object obj3, Object obj4) {
        this.owner = obj;
        this.scan = obj2;
        this.threat = obj3;
        this.detected = obj4;
    }

    @Override
    public void onResult(boolean z) {
        // Logs again only on success, with retry off so a second invalid token can't loop.
        if (z) {
            CloudReporter.logDetection((AppMatch.NestedFile) this.threat, (Match) this.scan, (DeviceStatus) this.owner, (String) this.detected, false);
        }
    }
}
