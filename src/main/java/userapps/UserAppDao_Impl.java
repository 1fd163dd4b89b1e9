/*
 * Implements UserAppDao on a RoomDatabase, with one prepared statement holder for each kind of
 * write. Inserts and updates share bindUserApp, which fills parameters 1 to 4 in column order, and
 * the update adds the key at 5. Every write runs in its own transaction, and each method first
 * asserts that it is not inside a suspending transaction.
 */
package userapps;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The code Room's annotation processor writes for UserAppDao, written by hand (no Room compiler
 * is served).
 */
public final class UserAppDao_Impl implements UserAppDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UserApp> __insertionAdapterOfUserApp;
    private final EntityDeletionOrUpdateAdapter<UserApp> __updateAdapterOfUserApp;
    /**
     * Shared statement, compiled once and reused through acquire and release on each delete.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    public UserAppDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserApp = new EntityInsertionAdapter<UserApp>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `UserApp` (`package_name`,`package_sha1`,`package_sha256`,`last_update`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserApp value) {
                // Both adapters bind through bindUserApp, so the column order of both queries must
                // stay in step with it.
                bindUserApp(stmt, value);
            }
        };
        this.__updateAdapterOfUserApp = new EntityDeletionOrUpdateAdapter<UserApp>(__db) {
            @Override
            public String createQuery() {
                // The WHERE key is bound last, at index 5, to the same package name, so a row
                // keeps its key unless this binding changes.
                return "UPDATE OR ABORT `UserApp` SET `package_name` = ?,`package_sha1` = ?,`package_sha256` = ?,`last_update` = ? WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserApp value) {
                bindUserApp(stmt, value);
                stmt.bindString(5, value.packageName);
            }
        };
        // The delete query is shared and reused through acquire and release instead of being
        // compiled again each time.
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM UserApp WHERE package_name = ?";
            }
        };
    }

    /**
     * The package name, the primary key, has no null branch, so it must be set; the two hashes
     * become NULL when missing.
     */
    static void bindUserApp(SupportSQLiteStatement stmt, UserApp value) {
        stmt.bindString(1, value.packageName);
        if (value.packageSha1 == null) stmt.bindNull(2); else stmt.bindString(2, value.packageSha1);
        if (value.packageSha256 == null) stmt.bindNull(3); else stmt.bindString(3, value.packageSha256);
        stmt.bindLong(4, value.lastUpdate);
    }

    @Override
    public UserApp findByPackageName(String packageName) {
        __db.assertNotSuspendingTransaction();
        // The cursor is closed by try-with-resources on every path, including the early null
        // return.
        try (Cursor cursor = __db.query("SELECT * FROM UserApp WHERE package_name = ?", new Object[]{packageName})) {
            // With no matching package the result is null, not an empty UserApp.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are looked up by name, so a change in the table's column order does not
            // affect reading.
            UserApp userApp = new UserApp(cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("last_update")));
            userApp.packageSha1 = cursor.getString(cursor.getColumnIndexOrThrow("package_sha1"));
            userApp.packageSha256 = cursor.getString(cursor.getColumnIndexOrThrow("package_sha256"));
            return userApp;
        }
    }

    @Override
    public void insert(UserApp... userApps) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserApp.insert(userApps);
            // If the insert throws, success is never marked and endTransaction rolls the batch
            // back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(UserApp... userApps) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each given app is updated in turn inside the one transaction, so all of them succeed
            // or none do.
            __updateAdapterOfUserApp.handleMultiple(userApps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPackageName(String packageName) {
        __db.assertNotSuspendingTransaction();
        // The parameter is bound before the transaction opens.
        SupportSQLiteStatement stmt = __preparedStmtOfDeleteByPackageName.acquire();
        stmt.bindString(1, packageName);
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement goes back to the shared holder only after the transaction ends,
            // including when the delete fails.
            __preparedStmtOfDeleteByPackageName.release(stmt);
        }
    }
}
