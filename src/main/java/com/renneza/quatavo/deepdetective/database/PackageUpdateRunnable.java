/*
 * Stores one package's entry when run: inserts it if the package has no row, updates it only if
 * the stored SHA-256 differs, so an equal hash leaves other fields such as the update time
 * unchanged.
 */
package com.renneza.quatavo.deepdetective.database;

import userapps.UserApp;

public class PackageUpdateRunnable implements Runnable {

    public final DatabaseManager manager;
    public final UserApp packageInfo;

    public PackageUpdateRunnable(DatabaseManager manager, UserApp packageInfo) {
        this.manager = manager;
        this.packageInfo = packageInfo;
    }

    @Override
    public void run() {
        final UserApp userApp = manager.userAppDao.findByPackageName(packageInfo.packageName);
        if (userApp == null)
            manager.userAppDao.insert(packageInfo);
        else if (!userApp.packageSha256.equals(packageInfo.packageSha256))
            manager.userAppDao.update(packageInfo);
    }
}
