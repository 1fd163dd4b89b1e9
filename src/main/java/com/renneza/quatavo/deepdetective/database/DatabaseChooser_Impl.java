/*
 * Implements the Room database over two tables, UserApp and Signature. createOpenHelper wraps a
 * delegate that creates, drops and validates that schema at version 1 in a RoomOpenHelper, then
 * hands it to the configured SQLite open-helper factory. When a connection opens, it is stored and
 * the invalidation tracker, which watches both tables, is set up on it. Each DAO is built on first
 * request and cached in a volatile field under double-checked locking, so one database object
 * hands out a single DAO of each kind.
 */
package com.renneza.quatavo.deepdetective.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatabaseChooser_Impl extends DatabaseChooser {
    /**
     * Volatile so that the unlocked null check in getUserAppDao sees either null or a fully built
     * DAO.
     */
    public volatile userapps.UserAppDao userAppDao;

    public volatile signatures.SignatureDao signatureDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two strings after the delegate are the identity hash and the legacy hash, which
        // RoomOpenHelper compares with the value stored in room_master_table when it opens an
        // existing file; a mismatch means the schema changed without a migration.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // package_name is the key and must be non-null, both hash columns may be null, and
                // last_update is a required integer.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `UserApp` (`package_name` TEXT NOT NULL, `package_sha1` TEXT, `package_sha256` TEXT, `last_update` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Signature` (`sha256` TEXT NOT NULL, `malware` TEXT, PRIMARY KEY(`sha256`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // A fixed id of 42 with INSERT OR REPLACE keeps exactly one identity row, even if
                // table creation runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3bab3f814a60a3ad027add97b23be8c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped; room_master_table stays and is
                // overwritten when createAllTables runs again.
                _db.execSQL("DROP TABLE IF EXISTS `UserApp`");
                _db.execSQL("DROP TABLE IF EXISTS `Signature`");
            }

            // Empty because no rows need seeding when the file is first created.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the live connection on the database object, then sets up tracker
                // bookkeeping on it so later writes to UserApp or Signature reach observers.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            // Checks that the existing tables match the expected schema.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsUserApp = new HashMap<String, TableInfo.Column>(4);
                // Arguments are name, SQL type, notNull, primary-key position, default value and
                // created-from; package_name is not null and key column 1, while the columns with
                // position 0 are not part of the key.
                _columnsUserApp.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                _columnsUserApp.put("package_sha1", new TableInfo.Column("package_sha1", "TEXT", false, 0, null, 1));
                _columnsUserApp.put("package_sha256", new TableInfo.Column("package_sha256", "TEXT", false, 0, null, 1));
                _columnsUserApp.put("last_update", new TableInfo.Column("last_update", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserApp = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserApp = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserApp = new TableInfo("UserApp", _columnsUserApp, _foreignKeysUserApp, _indicesUserApp);
                // Reads the schema actually present in the file; equals compares columns, foreign
                // keys and indices, so any extra, missing or retyped column fails validation and
                // reports both versions.
                final TableInfo _existingUserApp = TableInfo.read(_db, "UserApp");
                if (!_infoUserApp.equals(_existingUserApp)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserApp(com.renneza.quatavo.deepdetective.database.userapps.UserApp).\n"
                            + " Expected:\n" + _infoUserApp + "\n"
                            + " Found:\n" + _existingUserApp);
                }
                final HashMap<String, TableInfo.Column> _columnsSignature = new HashMap<String, TableInfo.Column>(2);
                _columnsSignature.put("sha256", new TableInfo.Column("sha256", "TEXT", true, 1, null, 1));
                _columnsSignature.put("malware", new TableInfo.Column("malware", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSignature = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSignature = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSignature = new TableInfo("Signature", _columnsSignature, _foreignKeysSignature, _indicesSignature);
                // Signature is checked only after UserApp has passed, so at most one table's
                // mismatch is reported.
                final TableInfo _existingSignature = TableInfo.read(_db, "Signature");
                if (!_infoSignature.equals(_existingSignature)) {
                    return new RoomOpenHelper.ValidationResult(false, "Signature(com.renneza.quatavo.deepdetective.database.signatures.Signature).\n"
                            + " Expected:\n" + _infoSignature + "\n"
                            + " Found:\n" + _existingSignature);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b3bab3f814a60a3ad027add97b23be8c", "0da5acff2e097997834cd9fc67562768");
        final Context context = configuration.context;
        final String name = configuration.name;
        // The name may be null, which SupportSQLiteOpenHelper treats as an in-memory database, but
        // a context is always required.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build());
    }

    @Override
    public void clearAllTables() {
        // getWritableDatabase opens the file if needed; rows are deleted but the tables remain,
        // and with no foreign keys the deletion order has no effect.
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        _db.execSQL("DELETE FROM `UserApp`");
        _db.execSQL("DELETE FROM `Signature`");
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no shadow tables or views exist; only the two named tables
        // are observed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserApp","Signature");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConverters = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO is listed with an empty list, meaning it needs no type converters.
        _typeConverters.put(userapps.UserAppDao.class, Collections.emptyList());
        _typeConverters.put(signatures.SignatureDao.class, Collections.emptyList());
        return _typeConverters;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs or auto-migrations exist, so schema upgrades depend on what the
        // builder configuration provides.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    @Override
    public userapps.UserAppDao getUserAppDao() {
        // Fast path with no lock; the synchronized block checks again so two threads racing past
        // this test still create only one DAO.
        if (userAppDao != null) {
            return userAppDao;
        } else {
            synchronized(this) {
                if(userAppDao == null) {
                    userAppDao = new userapps.UserAppDao_Impl(this);
                }
                return userAppDao;
            }
        }
    }

    @Override
    public signatures.SignatureDao getSignatureDao() {
        // Same double-checked pattern as getUserAppDao, guarded by the same lock on this database
        // object.
        if (signatureDao != null) {
            return signatureDao;
        } else {
            synchronized(this) {
                if(signatureDao == null) {
                    signatureDao = new signatures.SignatureDao_Impl(this);
                }
                return signatureDao;
            }
        }
    }
}
