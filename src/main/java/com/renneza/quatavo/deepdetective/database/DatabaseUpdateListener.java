/*
 * Receives the result of the signature update started after first-time package indexing, raising
 * the cloud-outdated warning on error or when the type is dd-0, then ending the progress display.
 */
package com.renneza.quatavo.deepdetective.database;

import com.renneza.quatavo.DeviceStatus;

import receiver.ScanProgressHandler;

import app.ui.ScanCallbacks;

public class DatabaseUpdateListener implements ScanCallbacks.ScanListener {

    public final PackageIndexTask task;

    public DatabaseUpdateListener(PackageIndexTask task) {
        this.task = task;
    }

    @Override
    public void onError() {
        DeviceStatus.instance.setCloudOutdatedWarning(true);
        resetUpdateState();
    }

    @Override
    public void onComplete(String type, boolean demo, boolean update) {
        if (type.equals("dd-0")) {
            DeviceStatus.instance.setCloudOutdatedWarning(true);
        }
        resetUpdateState();
    }

    /**
     * Clears creatingDatabase and finishes and drops the listener, so later onProgress calls in
     * the task return early.
     */
    public final void resetUpdateState() {
        task.manager.creatingDatabase = false;
        if (task.manager.progressListener != null) {
            ((ScanProgressHandler) task.manager.progressListener).finish(false);
            task.manager.progressListener = null;
        }
    }
}
