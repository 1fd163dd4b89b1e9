/*
 * Runs doInBackground on whichever thread calls run, at background priority, and then posts
 * onPostExecute with the result to the main looper. The cancelled flag inherited from
 * CancellableRunnable is checked before the work, after the work and again on the main thread, so
 * cancelling at any of those points skips the callback.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * 在后台执行并在主线程回调结果的任务
 *
 */
public abstract class CallbackTask<Result>
        extends CancellableRunnable {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void run() {
        if (this.cancelled) {
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        final Result value = this.doInBackground();
        if (this.cancelled) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // If the task is cancelled after the post but before delivery, the result is
                // dropped.
                if (!CallbackTask.this.cancelled) {
                    CallbackTask.this.onPostExecute(value);
                }
            }
        });
    }

    /**
     * 执行任务的内容，无法在此方法操作UI线程
     *
     * @return 执行的结果
     */
    public abstract Result doInBackground();

    /**
     * 任务执行后的操作，此操作在UI线程
     *
     * @param result 执行的结果
     */
    public abstract void onPostExecute(Result result);
}
