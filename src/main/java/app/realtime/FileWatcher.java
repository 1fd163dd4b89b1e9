/*
 * Keeps a FileObserver on every scannable directory of a tree, down to a path depth of 7, and
 * passes file changes to a RealTimeProtection listener. The constructor walks the whole tree on
 * the calling thread through watchTree. After that, directory creations and moves seen by an
 * EventObserver go through startWatching, which runs watchTree again as an ObserverScanTask on the
 * executor. Observers, pending scan tasks and per-file debounce handlers each live in a map keyed
 * by absolute path, and each access here locks that map itself. stopWatching and stopAll undo this
 * state.
 */
package app.realtime;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import app.async.ExecutorUtils;
import app.work.internal.WorkCallbacks;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

/**
 * Small FileObserver wrapper for monitoring a directory with child directories
 */
public final class FileWatcher {
    /**
     * Receives debounced file events; when null, onEvent still maintains observers but reports
     * nothing.
     */
    public final RealTimeProtection listener;
    /**
     * One main-looper Handler per file path, used to debounce events for that file; created lazily
     * in onEvent and cleared only by stopAll.
     */
    public final HashMap<String, Handler> handlers = new HashMap<>();
    /**
     * A path holds at most one observer, because watchTree stops any existing observer before
     * putting its replacement.
     */
    public final HashMap<String, FileObserver> observers = new HashMap<>();
    /**
     * An entry here blocks a second scan of the same path until ObserverScanTask.onPostExecute
     * removes it or a stop call cancels it.
     */
    public final HashMap<String, ObserverScanTask> scanTasks = new HashMap<>();
    public final int mask = 1482;
    public final ExecutorUtils.FixedPoolExecutor executor = new ExecutorUtils.FixedPoolExecutor();

    /**
     * Sets the executor key first, then watches the whole tree synchronously with no task to
     * cancel it, so construction returns only after every reachable directory has an observer.
     */
    public FileWatcher(String path, RealTimeProtection listener) {
        executor.mKeyID = path;
        this.listener = listener;
        this.watchTree(path, true, null);
    }

    /**
     * Cancels a pending scan for the path and stops its observer. With stopRecursive, it also
     * stops every observer whose path lies below this one.
     */
    public static void stopWatching(FileWatcher fileWatcher, String path, boolean stopRecursive) {
        HashMap<String, ObserverScanTask> map = fileWatcher.scanTasks;
        synchronized (map) {
            final ObserverScanTask task = fileWatcher.scanTasks.remove(path);
            if (task != null) {
                // Cancellation only sets a flag; a running watchTree sees it at its next check
                // between directories or children.
                task.cancelled = true;
            }
        }

        HashMap<String, FileObserver> map2 = fileWatcher.observers;
        synchronized (map2) {
            final FileObserver observer = fileWatcher.observers.remove(path);
            if (observer != null)
                observer.stopWatching();

            if (stopRecursive) {
                HashSet<String> keys = new HashSet<>();
                for (String key : fileWatcher.observers.keySet())
                    if (key.startsWith(path + File.separator)) keys.add(key);
                // Keys are collected first because removing from the map while iterating its key
                // set would throw ConcurrentModificationException.
                for (String key : keys) {
                    final FileObserver observer2 = fileWatcher.observers.remove(key);
                    if (observer2 != null) observer2.stopWatching();
                }
            }
        }
    }

    public static boolean isScannable(File file) {
        // Accepts only visible directories outside Android/obb and Android/data, and rejects . and
        // .. entries.
        return file.isDirectory() && !file.isHidden() && !file.getAbsolutePath().contains("/Android/obb") && !file.getAbsolutePath().contains("/Android/data") && !file.getName().equals(".") && !file.getName().equals("..");
    }

    public void startWatching(String path, boolean recursive) {
        ObserverScanTask scanTask = new ObserverScanTask(this, path, recursive);
        HashMap<String, ObserverScanTask> map = this.scanTasks;
        synchronized (map) {
            // The task is built before locking but queued only when no scan is pending for the
            // path, so a burst of events for one directory starts one scan.
            if (!this.scanTasks.containsKey(path)) {
                this.scanTasks.put(path, scanTask);
                this.executor.execute(scanTask);
            }
        }
    }

    /**
     * Iterative depth-first walk over an explicit stack; finalScanTask, when given, wraps the
     * ObserverScanTask whose cancelled flag stops the walk, and null makes the walk run to the
     * end.
     */
    public void watchTree(String path, boolean recursive, WorkCallbacks finalScanTask) {
        Stack<String> paths = new Stack();
        paths.push(path);

        while (!paths.empty() && (finalScanTask == null || !((ObserverScanTask) finalScanTask.target).cancelled)) {
            FileObserver observer;
            String currentPath = paths.pop();
            File currentFile = new File(currentPath);
            File rootFile = currentFile;
            int depth = 0;

            // Depth counts parent links up to the root, e.g. /storage/emulated/0 has parents
            // /storage/emulated, /storage and /, so its depth is 3.
            while ((rootFile = rootFile.getParentFile()) != null) {
                ++depth;
            }

            if (depth <= 7) { // Only watch up to a depth of 7
                final HashMap<String, FileObserver> map = this.observers;
                synchronized (map) {
                    // Stopping any old observer first means re-scanning a directory never leaves
                    // two observers running on it.
                    observer = this.observers.remove(currentPath);
                    if (observer != null)
                        observer.stopWatching();

                    observer = new EventObserver(currentPath, this.mask);
                    observer.startWatching();

                    this.observers.put(currentPath, observer);
                }

                // At depth 7 the directory itself is watched but its children are not pushed,
                // since they would sit at depth 8.
                if (recursive && depth != 7) {
                    // listFiles returns null for an unreadable directory; that directory keeps its
                    // observer but is not descended.
                    File[] files = currentFile.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Checked per child, so a cancelled scan stops even in the middle of a
                            // large listing.
                            if (finalScanTask != null && ((ObserverScanTask) finalScanTask.target).cancelled) {
                                break;
                            }

                            if (isScannable(file)) {
                                paths.push(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
    }

    public void stopAll() {
        final HashMap<String, ObserverScanTask> map = this.scanTasks;

        synchronized (map) {
            // Scans are cancelled before observers are cleared, so running walks stop at their
            // next check.
            for (ObserverScanTask scanTask : this.scanTasks.values())
                scanTask.cancelled = true;

            this.scanTasks.clear();
        }

        final HashMap<String, FileObserver> map1 = this.observers;

        synchronized (map1) {
            for (FileObserver observer : this.observers.values())
                observer.stopWatching();

            this.observers.clear();
        }

        final HashMap<String, Handler> map2 = this.handlers;

        synchronized (map2) {
            // Drops pending debounced dispatches, so events queued before stopAll never reach the
            // listener.
            for (Handler handler : this.handlers.values())
                handler.removeCallbacksAndMessages(null);

            this.handlers.clear();
        }
    }

    /**
     * Directory observer that adds observers for new or moved-in subdirectories, drops them for
     * moved-out ones, and debounces file changes to the listener.
     */
    public final class EventObserver extends FileObserver {
        public final String path;

        public EventObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public final void onEvent(int event, String subPath) {
            // A null subPath means the event concerns the watched directory itself.
            File file = subPath == null ? new File(this.path) : new File(this.path, subPath);
            switch (event & FileObserver.ALL_EVENTS) {
                // A newly created directory is watched without descending, while a directory moved
                // in is walked fully because it can already hold subdirectories.
                case FileObserver.CREATE:
                    if (FileWatcher.isScannable(file)) {
                        FileWatcher.this.startWatching(file.getAbsolutePath(), false);
                    }
                    break;
                case FileObserver.MOVED_FROM:
                    FileWatcher.stopWatching(FileWatcher.this, file.getAbsolutePath(), true);
                    break;
                case FileObserver.MOVED_TO:
                    if (FileWatcher.isScannable(file)) {
                        FileWatcher.this.startWatching(file.getAbsolutePath(), true);
                    }
                    break;
                case FileObserver.DELETE_SELF:
                    // DELETE_SELF concerns this.path, so only this directory's own observer is
                    // dropped.
                    FileWatcher.stopWatching(FileWatcher.this, this.path, false);
                    break;
            }

            FileWatcher owner = FileWatcher.this;
            // Only writes, modifications and files moved in reach the listener; directory events
            // and other kinds only adjust observers.
            if (owner.listener != null && !file.isDirectory() && (event == FileObserver.CLOSE_WRITE || event == FileObserver.MODIFY || event == FileObserver.MOVED_TO)) {
                // Not allowed to be a directory and must be of an accepted event
                // Events for the same file are debounced by 500 milliseconds before the listener is called
                synchronized (owner.handlers) {
                    if (!owner.handlers.containsKey(file.getAbsolutePath())) {
                        owner.handlers.put(file.getAbsolutePath(), new Handler(Looper.getMainLooper()));
                    }

                    Handler handler = owner.handlers.get(file.getAbsolutePath());
                    if (handler != null) {
                        // Each event clears the file's pending dispatch and posts a new one 500 ms
                        // later, so writes at 0, 200 and 400 ms give one listener call at 900 ms.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new DispatchRunnable(owner, event, file, 0), 500L);
                    } else {
                        owner.listener.onFileEvent(event & FileObserver.ALL_EVENTS, file);
                    }
                }
            }
        }
    }
}
