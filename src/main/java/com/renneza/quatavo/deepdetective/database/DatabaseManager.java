/*
 * Opens one shared Room database, exposes its app and signature DAOs, and starts a background pass
 * that indexes installed packages. That pass reads creatingDatabase, progress and progressListener
 * from this object, and clears the database_creation preference when done. saveSignatures stores
 * hash lists, batching long ones.
 */
package com.renneza.quatavo.deepdetective.database;

import android.content.Context;

import androidx.room.Room;

import app.async.ExecutorUtils;
import billing.AppPreferences;
import signatures.SignatureDao;
import app.ui.ScanCallbacks;
import userapps.UserAppDao;

import java.util.List;

public class DatabaseManager {

    public final UserAppDao userAppDao;
    public final SignatureDao signatureDao;
    public final AppPreferences preferences;
    /**
     * Last percentage sent to the listener; PackageIndexTask skips reports that equal it.
     */
    public long progress = 1;
    public boolean creatingDatabase = false;
    public ScanCallbacks.ProgressListener progressListener;

    public DatabaseManager(Context context) {
        preferences = new AppPreferences(context);


        if (DatabaseChooser.instance == null) {
            // Checks again under the class lock so two threads that both saw null don't each build
            // a database.
            synchronized (DatabaseChooser.class) {
                if (DatabaseChooser.instance == null) {
                    DatabaseChooser.instance = Room.databaseBuilder(context, DatabaseChooser.class, "anti_spy_db")
                            .allowMainThreadQueries().build();
                }
            }
        }
        final DatabaseChooser database = DatabaseChooser.instance;

        userAppDao = database.getUserAppDao();
        creatingDatabase = preferences.preferences.getBoolean("database_creation", true);
        // The task reads userAppDao and creatingDatabase, so both are set before it is submitted.
        new ExecutorUtils.FixedPoolExecutor().execute(new PackageIndexTask(DatabaseManager.this, context));

        signatureDao = database.getSignatureDao();
    }

    public void saveSignatures(List<String> hashes) {
        if (hashes.size() > 50) {
            String[] chunks = hashes.toArray(new String[0]);
            String[][] buckets;

            if (chunks.length <= 50) {
                // Single bucket, no array copies
                buckets = new String[][]{chunks};
            } else {
                // Example: 120 hashes give ceil(120/50) = 3 buckets of 50, 50 and 20, each saved
                // with saveBatch.
                int bucketCount = (int) Math.ceil((double) chunks.length / 50);
                buckets = new String[bucketCount][];
                for (int i = 0; i < bucketCount; i++) {
                    final int offset = i * 50;
                    final int bucketSize = Math.min(chunks.length - offset, 50);

                    final String[] bucketItems = new String[bucketSize];
                    System.arraycopy(chunks, offset, bucketItems, 0, bucketSize);

                    buckets[i] = bucketItems;
                }
            }

            for (String[] bucket : buckets) {
                signatureDao.saveBatch(bucket);
            }
        } else {
            signatureDao.saveAll(hashes);
        }
    }
}
