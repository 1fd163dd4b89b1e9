package scan;

import app.scan2.Match;

/**
 * The result of one scanned item, handed by a scan worker to ScanService.handleResult.
 */
public final class ScanRequest {
    /**
     * Whether there is a result to record.
     */
    public final boolean hasResult;
    /**
     * Passed to the results store: report only a new or changed result.
     */
    public final boolean changesOnly;
    public final Match match;

    public ScanRequest(boolean hasResult, boolean changesOnly, Match match) {
        this.hasResult = hasResult;
        this.changesOnly = changesOnly;
        this.match = match;
    }
}
