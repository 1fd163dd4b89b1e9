package app.work.internal;

/** Stops work for the given work spec id. */
public interface WorkStopper {

    void stopWork(r_2 workSpecId);
}
