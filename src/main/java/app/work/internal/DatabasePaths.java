/*
 * Holds a log tag and the file-name suffixes of SQLite side files.
 */
package app.work.internal;

public final class DatabasePaths {

    public static final String TAG = D0.n_2.f("WrkDbPathHelper");

    public static final String[] DB_SUFFIXES = new String[] {"-journal", "-shm", "-wal"};
}
