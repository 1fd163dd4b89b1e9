package scan;

import app.scan2.Match;

/**
 * The result of one scanned item, handed by a scan worker to ScanService.handleResult.
 */
public final class ScanRequest {
    /**
     * Whether there is a result to record.
     */
    public final boolean flagA;
    /**
     * Passed to the results store: report only a new or changed result.
     */
    public final boolean flagB;
    public final Match engine;

    public ScanRequest(boolean flagA, boolean flagB, Match engine) {
        this.flagA = flagA;
        this.flagB = flagB;
        this.engine = engine;
    }
}
