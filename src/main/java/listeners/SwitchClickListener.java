/*
 * Gates the camera-use monitoring switch behind payment. An unpaid tap unchecks the switch and
 * opens SettingsInApp. A paid tap stores the switch state under "camera_usage", posts
 * "event_update_camera_access" on the default EventBus and records an enabled or disabled
 * statistic.
 */
package listeners;

import app.util.StatisticsWriter;
import app.util.StringHolder;
import billing.BaseActivity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import org.greenrobot.eventbus.EventBus;

/**
 * Kind 1: the camera-use monitoring switch of ActivityCameraAccess. Unpaid, the switch goes back
 * off and the purchase screen opens; paid, "camera_usage" follows the switch.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseActivity activity;
    public final CompoundButton toggle;
    /**
     * Set once when the listener is built; onClick never checks the purchase again.
     */
    public final boolean paid;

    public SwitchClickListener(int kind, BaseActivity activity, CompoundButton toggle, boolean paid) {
        this.kind = kind;
        this.activity = activity;
        this.toggle = toggle;
        this.paid = paid;
    }

    @Override
    public void onClick(View view) {
        if (!paid) {
            // Forcing the switch off stops it from showing an enabled state that was never stored.
            toggle.setChecked(false);
            activity.startActivityWithTransition(new Intent(activity, SettingsInApp.class));
            return;
        }
        // The preference is written before the event is posted and before the statistic is
        // recorded; both of those follow the same isChecked value.
        activity.preferences.putBoolean("camera_usage", toggle.isChecked());
        EventBus.getDefault().post(new StringHolder("event_update_camera_access"));
        StatisticsWriter.recordStatistics(activity, activity.getString(toggle.isChecked() ? R.string.statistic_camera_usage_enabled : R.string.statistic_camera_usage_disabled));
    }
}
