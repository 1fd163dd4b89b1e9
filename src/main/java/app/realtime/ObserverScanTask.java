/*
 * Runs FileWatcher.watchTree for one path on a worker, then removes that path from the owner's
 * pending scan map. The WorkCallbacks wrapper lets watchTree read this task's cancelled flag
 * between steps. Returning the path is how onPostExecute finds the entry to remove.
 */
package app.realtime;

import app.async.CallbackTask;
import app.work.internal.WorkCallbacks;

import java.util.HashMap;

/**
 * Adds file observers to a directory tree in the background
 */
public final class ObserverScanTask extends CallbackTask {
    public final FileWatcher owner;
    public final String path;
    public final boolean recursive;

    public ObserverScanTask(FileWatcher owner, String path, boolean recursive) {
        this.owner = owner;
        this.path = path;
        this.recursive = recursive;
    }

    @Override
    public final Object doInBackground() {
        owner.watchTree(path, recursive, new WorkCallbacks(3, this));
        return path;
    }

    @Override
    public final void onPostExecute(Object result) {
        FileWatcher owner = this.owner;
        String path = (String) result;
        HashMap<String, ObserverScanTask> map = owner.scanTasks;
        synchronized (map) {
            owner.scanTasks.remove(path);
        }
    }
}
