package parser;

/**
 * What was read from an APK file.
 */
public final class ApkResult {
    public final String label;

    public ApkResult(String label) {
        this.label = label;
    }
}
