package com.renneza.quatavo.deepdetective.database;

import android.content.Context;

import b1.a0_2;
import b1.j_2;
import b1.r_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatabaseChooser_Impl extends DatabaseChooser {
    public volatile userapps.UserAppDao userAppDao;

    public volatile signatures.SignatureDao signatureDao;

    @Override
    public e1.b_2 e(j_2 configuration) {
        a0_2 _openCallback = new a0_2(configuration, new a0_2.a_2(1) {
            // Checks that the existing tables match the expected schema.
            @Override
            public a0_2.b_2 a(e1.a_2 _db) {
                // Both tables are checked by comparing a description built here, with equals,
                // against the one read from the open database. Any difference in a column returns
                // a failed result showing the expected and found layouts.
                final HashMap<String, d1.d_2.a_2> _columnsUserApp = new HashMap<String, d1.d_2.a_2>(4);
                _columnsUserApp.put("package_name", new d1.d_2.a_2("package_name", "TEXT", true, 1, null, 1));
                _columnsUserApp.put("package_sha1", new d1.d_2.a_2("package_sha1", "TEXT", false, 0, null, 1));
                _columnsUserApp.put("package_sha256", new d1.d_2.a_2("package_sha256", "TEXT", false, 0, null, 1));
                _columnsUserApp.put("last_update", new d1.d_2.a_2("last_update", "INTEGER", true, 0, null, 1));
                final HashSet<d1.d_2.b_2> _foreignKeysUserApp = new HashSet<d1.d_2.b_2>(0);
                final HashSet<d1.d_2.d_3> _indicesUserApp = new HashSet<d1.d_2.d_3>(0);
                final d1.d_2 _infoUserApp = new d1.d_2("UserApp", _columnsUserApp, _foreignKeysUserApp, _indicesUserApp);
                final d1.d_2 _existingUserApp = d1.d_2.a(_db, "UserApp");
                // Returns at the first mismatch, so Signature is not checked when UserApp differs.
                if (!_infoUserApp.equals(_existingUserApp)) {
                    return new a0_2.b_2(false, "UserApp(com.renneza.quatavo.deepdetective.database.userapps.UserApp).\n"
                            + " Expected:\n" + _infoUserApp + "\n"
                            + " Found:\n" + _existingUserApp);
                }
                final HashMap<String, d1.d_2.a_2> _columnsSignature = new HashMap<String, d1.d_2.a_2>(2);
                _columnsSignature.put("sha256", new d1.d_2.a_2("sha256", "TEXT", true, 1, null, 1));
                _columnsSignature.put("malware", new d1.d_2.a_2("malware", "TEXT", false, 0, null, 1));
                final HashSet<d1.d_2.b_2> _foreignKeysSignature = new HashSet<d1.d_2.b_2>(0);
                final HashSet<d1.d_2.d_3> _indicesSignature = new HashSet<d1.d_2.d_3>(0);
                final d1.d_2 _infoSignature = new d1.d_2("Signature", _columnsSignature, _foreignKeysSignature, _indicesSignature);
                final d1.d_2 _existingSignature = d1.d_2.a(_db, "Signature");
                if (!_infoSignature.equals(_existingSignature)) {
                    return new a0_2.b_2(false, "Signature(com.renneza.quatavo.deepdetective.database.signatures.Signature).\n"
                            + " Expected:\n" + _infoSignature + "\n"
                            + " Found:\n" + _existingSignature);
                }
                // Reached only when both tables match.
                return new a0_2.b_2(true, null);
            }
        }, "b3bab3f814a60a3ad027add97b23be8c", "0da5acff2e097997834cd9fc67562768");
        final Context context = configuration.b;
        final String name = configuration.c;
        // Fails fast here, before the helper is built, when the configuration has no context.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return new f1.b_2(context, name, _openCallback, false);
    }

    @Override
    public r_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Lists the same two table names the open check validates. Both maps are empty, so no
        // shadow tables or views are registered.
        return new r_2(this, _shadowTablesMap, _viewTables, "UserApp","Signature");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> h() {
        final HashMap<Class<?>, List<Class<?>>> _typeConverters = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO maps to an empty list because neither needs a type converter.
        _typeConverters.put(userapps.UserAppDao.class, Collections.emptyList());
        _typeConverters.put(signatures.SignatureDao.class, Collections.emptyList());
        return _typeConverters;
    }

    @Override
    public Set<Class<? extends c1.a_2>> g() {
        // Empty because this database has no auto-migration specs.
        final HashSet<Class<? extends c1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends c1.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<c1.b_2> f(Map<Class<? extends c1.a_2>, c1.a_2> autoMigrationSpecsMap) {
        // Returns an empty list, so no automatic migrations are supplied.
        return Arrays.asList();
    }

    @Override
    public userapps.UserAppDao getUserAppDao() {
        // Double-checked locking. The volatile field lets later calls skip the lock, and the
        // recheck inside the lock ensures only one DAO is ever created per database.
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
        // Same lazy, single-creation pattern as getUserAppDao.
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
