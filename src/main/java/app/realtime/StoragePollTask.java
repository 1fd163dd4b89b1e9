/*
 * Polls the list of storage volumes every 15 seconds until cancelled, keeping one FileWatcher per
 * volume in the owner's observers map. The first pass watches every volume. Later passes compare
 * the list with the last one and, only when it changed, watch new volumes and stop and drop
 * watchers for vanished ones. For paid users a changed list also records plug-in and plug-out
 * statistics and posts a notification about new external volumes. Returns at once when the owner's
 * enabled flag is set.
 */
package app.realtime;

import app.async.CallbackTask;
import app.notification.NotificationChannels;
import app.util.StatisticsWriter;
import billing.BillingActivity;
import scan.StorageInfo;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.pm.PackageManager;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.service.BackgroundService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class StoragePollTask extends CallbackTask {
    public final RealTimeProtection owner;

    public StoragePollTask(RealTimeProtection owner) {
        this.owner = owner;
    }

    @Override
    public final Object doInBackground() {
        RealTimeProtection owner = this.owner;
        if (owner.enabled) return null;
        boolean paid = BillingActivity.isPaid(owner.service);

        while (!cancelled) {
            // addObserver builds each FileWatcher synchronously, so this first pass lasts until
            // every storage tree has been walked.
            if (owner.storages == null) {
                owner.storages = StorageInfo.listStorages(owner.service);
                for (StorageInfo storageInfo : owner.storages) {
                    RealTimeProtection.addObserver(owner, storageInfo);
                }
            } else {
                //CALCULATE CHANGES
                StorageInfo[] currentStorages = StorageInfo.listStorages(owner.service);
                if (!Arrays.equals(owner.storages, currentStorages)) {
                    ArrayList<StorageInfo> added = new ArrayList<>();
                    // Starts as every watched path, and paths still present are struck off below,
                    // e.g. watched [A, B] and current [A, C] leave B to be stopped while C is
                    // watched.
                    ArrayList<String> removed = new ArrayList<>(owner.observers.keySet());

                    for (StorageInfo storageInfo : currentStorages) {
                        if (removed.contains(storageInfo.path)) {
                            removed.remove(storageInfo.path);
                        } else {
                            // Only non-internal volumes count as inserted for statistics and the
                            // notification; internal ones are still watched.
                            if (!storageInfo.internal) {
                                if (paid)
                                    StatisticsWriter.recordStatistics(owner.service, String.format(owner.service.getString(R.string.device_plugged_in), storageInfo.path));
                                added.add(storageInfo);
                            }
                            RealTimeProtection.addObserver(owner, storageInfo);
                        }
                    }

                    for (String storage : removed) {
                        if (paid)
                            StatisticsWriter.recordStatistics(owner.service, String.format(owner.service.getString(R.string.device_plugged_out), storage));
                        FileWatcher fileWatcher;
                        HashMap<String, FileWatcher> map = owner.observers;
                        synchronized (map) {
                            fileWatcher = owner.observers.remove(storage);
                            // stopAll runs while the map is locked, so a concurrent addObserver
                            // waits until the watcher is fully stopped.
                            if (fileWatcher != null) fileWatcher.stopAll();
                        }
                    }

                    if (!added.isEmpty() && paid) {
                        NotificationCompat.Builder notification = BackgroundService.createNotification(owner.service, "real_time_new_device", "New Devices", NotificationChannels.NotificationPriority.DEFAULT);

                        // With one new volume the text names its path; with more it gives their
                        // count.
                        notification.setContentTitle((added.size() > 1) ? String.format(owner.service.getString(R.string.device_inserted_title), String.valueOf(added.size())) : String.format(owner.service.getString(R.string.device_inserted), added.get(0).path));
                        notification.setContentText((added.size() > 1) ? owner.service.getString(R.string.new_device_scanning_detail) : String.format(owner.service.getString(R.string.new_device_scanning_detail_one), added.get(0).path));
                        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                        bigStyle.bigText((added.size() > 1) ? owner.service.getString(R.string.new_device_scanning_detail) : String.format(owner.service.getString(R.string.new_device_scanning_detail_one), added.get(0).path));
                        notification.setStyle(bigStyle);

                        notification.setContentIntent(BackgroundService.createActivityIntent(owner.service, Home.class));

                        if (ContextCompat.checkSelfPermission(owner.service, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                            NotificationManagerCompat.from(owner.service).notify((int) System.currentTimeMillis(), notification.build());
                    }

                    // Stored only after a change is handled, so the next pass compares against the
                    // list just acted on.
                    owner.storages = currentStorages;
                }
            }

            try {
                // A cancelled task skips the sleep and leaves the loop; an interrupt only ends the
                // sleep early.
                Thread.sleep(cancelled ? 0 : TimeUnit.SECONDS.toMillis(15));
            } catch (InterruptedException ignored) {
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
    }
}
