/*
 * Groups the callback interfaces for signature updates and scans; the private constructor keeps
 * this holder from being instantiated.
 */
package app.ui;

/** Callbacks of the signature updates and scans. */
public final class ScanCallbacks {
    private ScanCallbacks() {
    }

    public interface CompletionCallback {
        void onComplete(boolean updated);
    }

    public interface ScanListener {
        void onError();

        void onComplete(String type, boolean demo, boolean update);
    }

    public interface ProgressListener {
    }
}
