/*
 * Wraps one call of a UsageMonitor callback, with a fixed package name, as a Runnable so the call
 * can be queued on a thread or handler.
 */
package app.usage;

/** Hands a foreground package to a UsageMonitor callback. */
public class CallbackTask implements Runnable {
    public final UsageMonitor.Callback callback;
    public final String packageName;

    public CallbackTask(UsageMonitor.Callback callback, String packageName) {
        this.callback = callback;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        callback.onForegroundAppChanged(packageName);
    }
}
