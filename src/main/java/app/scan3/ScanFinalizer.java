/*
 * Finishes a match: matches with risk get the scan start time and are evaluated by the shared
 * threat scanner. Risk-free app matches are marked changed when the scanner already holds an entry
 * for their key. Risk-free file matches become null.
 */
package app.scan3;

import app.scan.ThreatScanner;
import app.scan2.Match;

import com.renneza.quatavo.DeviceStatus;

public final class ScanFinalizer {

    public static Match finish(Match match, long scanStartTime) {
        if (match.getMatchType().risk() > ThreatScanner.RiskLevel.NONE.risk()) {
            match.setScanTime(scanStartTime);
            match.setChanged(DeviceStatus.instance.getThreatScanner().evaluate(match, true, true, true, true));
        } else if (match.hasAppMatch()) {
            match.setChanged(DeviceStatus.instance.getThreatScanner().findEntry(match.getMatchKey()) != null);
            match.getAppMatch().getPackageName();
        } else if (match.hasFileMatch()) {
            // file matches without any risk are dropped
            match.getFileMatch();
            // FileScanTask then returns null, and onPostExecute skips the cache update.
            match = null;
        }
        return match;
    }
}
