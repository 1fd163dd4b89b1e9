package app.async;

/** Hands a progress step of a task to its onProgress on the main thread. */
public final class ProgressDelivery implements Runnable {
    public final ProgressTask task;
    public final int kind;

    public ProgressDelivery(ProgressTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        task.onProgress(null);
    }
}
