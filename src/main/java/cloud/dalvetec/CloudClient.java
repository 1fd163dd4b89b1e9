package cloud.dalvetec;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.service.worker.DownloadSignWorker;

import java.util.List;

import app.ui.ScanCallbacks;

/** Callback face of the signature download: runs DownloadSignWorker and reports its end. */
public final class CloudClient {
    private CloudClient() {
    }

    /**
     * Enqueues the signature check (manual or periodic, optionally delayed) and, with a listener,
     * reports the DeepDetective version once the check has finished, or an error when it failed.
     */
    public static void updateSignatures(Context context, boolean manually, boolean delayed, boolean creating, boolean notify, final ScanCallbacks.ScanListener listener) {
        DownloadSignWorker.scheduleSignatureCheck(manually, delayed, ExistingWorkPolicy.KEEP);
        if (listener == null) return;
        final Context appContext = context.getApplicationContext();
        final LiveData<List<WorkInfo>> work = WorkManager.getInstance(appContext).getWorkInfosForUniqueWorkLiveData("signature-check");
        work.observeForever(new Observer<List<WorkInfo>>() {
            @Override
            public void onChanged(List<WorkInfo> infos) {
                if (infos == null || infos.isEmpty() || !infos.get(0).getState().isFinished()) return;
                work.removeObserver(this);
                if (infos.get(0).getState() == WorkInfo.State.SUCCEEDED) {
                    listener.onComplete(Settings.getSignatureVersion(appContext, false), false,
                            infos.get(0).getOutputData().getBoolean("db_version_changed", false));
                } else {
                    listener.onError();
                }
            }
        });
    }
}
