package billing;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.renneza.quatavo.DeviceStatus;

/**
 * Called when a licence check has finished: hands the refresh of the status panel to the main
 * thread.
 */
public final class StatusRefreshTask {
    public final DeviceStatus status;
    public final View.OnClickListener listener;

    public StatusRefreshTask(DeviceStatus status, View.OnClickListener listener) {
        this.status = status;
        this.listener = listener;
    }

    public void refreshStatus() {
        status.refreshScreenProtection();
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onClick(null));
    }
}
