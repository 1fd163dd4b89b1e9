package app.realtime;

import android.os.FileObserver;

import java.io.File;
import java.io.Serializable;

/**
 * Runnable that forwards a deferred call to its target, chosen by kind
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;
    public final Serializable payload;

    /**
     * Argument order differs from field order: kind comes last.
     */
    public DispatchRunnable(Object target, int arg, Serializable payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The target is a FileWatcher and the payload a File (kind 0, the only kind built).
        switch (kind) {
            default:
                // Masking strips flag bits above ALL_EVENTS, so the listener's switch sees a bare
                // event constant.
                int event = arg & FileObserver.ALL_EVENTS;
                ((FileWatcher) target).listener.onFileEvent(event, (File) payload);
                break;
        }
    }
}
