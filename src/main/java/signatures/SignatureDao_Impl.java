/*
 * Implements SignatureDao on a RoomDatabase, turning each hash into a Signature row and writing
 * the whole batch in one transaction through an INSERT OR REPLACE adapter.
 */
package signatures;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Hand-written Room DAO for the Signature table (no Room compiler is served). */
public final class SignatureDao_Impl implements SignatureDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<Signature> __insertionAdapterOfSignature;

    public SignatureDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSignature = new EntityInsertionAdapter<Signature>(__db) {
            @Override
            public String createQuery() {
                // Because this is a replace, a hash already stored overwrites its row instead of
                // failing on the sha256 primary key.
                return "INSERT OR REPLACE INTO `Signature` (`sha256`,`malware`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Signature value) {
                stmt.bindString(1, value.sha256);
                // Rows built by saveAll never set malware, so this column is written as NULL for
                // them.
                if (value.malware == null) stmt.bindNull(2); else stmt.bindString(2, value.malware);
            }
        };
    }

    @Override
    public void saveBatch(String[] hashes) {
        // The array is wrapped as a list view and passed to saveAll.
        saveAll(Arrays.asList(hashes));
    }

    @Override
    public void saveAll(List<String> hashes) {
        // All rows are built before the transaction opens, so no database work runs while the list
        // is made.
        List<Signature> rows = new ArrayList<>();
        for (String hash : hashes) {
            rows.add(new Signature(hash));
        }
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSignature.insert(rows);
            // Success is marked only after every row is inserted; if an insert throws,
            // endTransaction rolls back the whole batch.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
