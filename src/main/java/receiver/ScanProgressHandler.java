package receiver;

import app.ui.ScanCallbacks;

/** Shows the progress of the first DeepDetective database creation. */
public interface ScanProgressHandler extends ScanCallbacks.ProgressListener {
    void updateProgress(String percent);

    void finish(boolean success);
}
