package sync;

/**
 * Outcome of one step of the signature worker: the reply was a success, something was updated,
 * and the stored version changed.
 */
public final class SyncResult {
    public boolean success = false;
    public boolean updated = false;
    public boolean changed = false;
}
