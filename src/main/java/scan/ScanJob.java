package scan;

import android.os.Handler;
import android.os.Looper;

/**
 * A task that runs its work in the background and then hands the result to the main thread,
 * also after a cancel, so the owner always learns that it ended.
 */
public abstract class ScanJob<T> implements Runnable {
    public volatile boolean cancelled = false;

    @Override
    public void run() {
        final T result = doInBackground();
        new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
    }

    public abstract T doInBackground();

    public abstract void onPostExecute(T result);
}
