package scan;

/**
 * Listener handed to the results store (app.scan.ThreatScanner).
 */
public interface ScanListener {
}
