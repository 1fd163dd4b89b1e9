/*
 * Deletes the stored user-app row for one package name when run, on whatever thread executes it.
 */
package com.renneza.quatavo.deepdetective.database;

public class PackageRemovalRunnable implements Runnable {

    public final DatabaseManager manager;
    public final String packageName;

    public PackageRemovalRunnable(DatabaseManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        manager.userAppDao.deleteByPackageName(packageName);
    }
}
