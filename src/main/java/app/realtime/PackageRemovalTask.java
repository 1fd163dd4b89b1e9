/*
 * Cleans up after an uninstalled package. On a worker it drops the package's stored permission
 * preference and whitelist entry, then reports whether the threat scanner still holds a record for
 * it. When it does, onPostExecute cancels the notification whose id is the package name's hash and
 * posts a PermissionChangedEvent.
 */
package app.realtime;

import app.async.CallbackTask;
import app.notification.NotificationChannels;
import app.util.PermissionChangedEvent;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import com.renneza.quatavo.DeviceStatus;

public final class PackageRemovalTask extends CallbackTask {
    public final Context context;
    public final String packageName;

    public PackageRemovalTask(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final Object doInBackground() {
        Context context = this.context;
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("permission_" + packageName).apply();

        DeviceStatus.instance.getWhitelist().remove(packageName);

        return DeviceStatus.instance.getThreatScanner().get(packageName) != null;
    }

    @Override
    public final void onPostExecute(Object result) {
        if ((boolean) result) {
            NotificationChannels.cancel(context, packageName.hashCode());
            EventBus.getDefault().post(new PermissionChangedEvent());
        }
    }
}
