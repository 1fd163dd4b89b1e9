package app.worker;

import app.cloud.CloudReporter;
import app.scan2.Match;
import app.util.ResultCallback;

import com.renneza.quatavo.DeviceStatus;

/**
 * Runs after a cloud sign-in: a report refused for its token is sent again, once. Kind 1 resends
 * an app report, kind 2 a file report.
 */
public final class IndexedCallback implements ResultCallback {
    public final DeviceStatus context;
    public final int kind;
    public final Match match;

    public IndexedCallback(DeviceStatus context, int kind, Match match) {
        this.context = context;
        this.kind = kind;
        this.match = match;
    }

    @Override
    public void onResult(boolean success) {
        if (success && kind == 1) {
            CloudReporter.logMalware(context, match, false);
        } else if (success && kind == 2) {
            CloudReporter.logThreat(context, match, false);
        }
    }
}
