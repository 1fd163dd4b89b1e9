/*
 * Indexes installed applications into the user-app table in the background, then starts a
 * signature update. doInBackground removes three old preference keys, hashes the package file only
 * for apps that are new or updated since their stored row, writes inserts and updates in two bulk
 * calls, and clears database_creation. Each package posts a progress delivery to onProgress, which
 * reports only during first creation. onPostExecute passes DatabaseUpdateListener to the cloud
 * update only while creatingDatabase is true.
 */
package com.renneza.quatavo.deepdetective.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.async.ProgressDelivery;
import app.async.ProgressTask;
import app.util.AndroidUtils;
import cloud.dalvetec.CloudClient;
import receiver.ScanProgressHandler;
import scan.HashUtils;
import userapps.UserApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageIndexTask extends ProgressTask {

    public final DatabaseManager manager;
    public final Context context;
    public int totalCount = 0;
    public int processedCount = 0;

    public PackageIndexTask(DatabaseManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public Object doInBackground() {
        manager.preferences.remove("deepdetective_signature_sha");
        manager.preferences.remove("deepdetective_signature_packages");
        manager.preferences.remove("deepdetective_signature_packages_new");

        final PackageManager packageManager = context.getPackageManager();
        final List<ApplicationInfo> packages = AndroidUtils.getInstalledApplications(context);

        // Inflating the total by 30% makes this pass end short of 100: 100 packages give 130, and
        // the last report is round(100/130*100) = 77.
        totalCount = (int) (packages.size() * 1.3);

        ArrayList<UserApp> insertList = new ArrayList<>();
        ArrayList<UserApp> updateList = new ArrayList<>();
        for (final ApplicationInfo app : packages) {
            try {
                UserApp userApp = manager.userAppDao.findByPackageName(app.packageName);
                long lastUpdateTime = packageManager.getPackageInfo(app.packageName, 0).lastUpdateTime;
                UserApp packageInfo = new UserApp(app.packageName, lastUpdateTime);
                // Hash the file only when there is no entry yet or the package was updated since.
                if (userApp == null || userApp.lastUpdate < lastUpdateTime) {
                    final File sourceFile = new File(app.publicSourceDir);
                    // Only SHA-256 is computed; the SHA-1 field is stored empty.
                    packageInfo.packageSha1 = "";
                    packageInfo.packageSha256 = HashUtils.computeFileDigests(new String[]{"SHA-256"}, sourceFile).get("SHA-256");

                    if (userApp == null)
                        insertList.add(packageInfo);
                    else
                        updateList.add(packageInfo);
                }
            } catch (Exception ignore) {
            }
            // A package whose lookup or hashing throws is skipped but still counted, so progress
            // keeps advancing.
            processedCount++;
            if (!cancelled)
                mainHandler.post(new ProgressDelivery(this, 0));
        }
        if (!insertList.isEmpty())
            manager.userAppDao.insert(insertList.toArray(new UserApp[0]));
        if (!updateList.isEmpty())
            manager.userAppDao.update(updateList.toArray(new UserApp[0]));

        manager.preferences.putBoolean("database_creation", false);

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // During first creation results come back through DatabaseUpdateListener; otherwise no
        // listener is passed and the two flag arguments are swapped.
        CloudClient.updateSignatures(context, false, true,
                manager.creatingDatabase, !manager.creatingDatabase,
                manager.creatingDatabase ? new DatabaseUpdateListener(this) : null
        );
    }

    @Override
    public void onProgress(Object result) {
        if (!manager.creatingDatabase || manager.progressListener == null)
            return;
        long progress = Math.round(((double) this.processedCount / totalCount) * 100);
        // Only a change in the rounded percentage reaches the listener, so packages mapping to the
        // same value cause one update.
        if (manager.progress != progress) {
            manager.progress = progress;
            ((ScanProgressHandler) manager.progressListener).updateProgress(String.valueOf(progress));
        }
    }
}
