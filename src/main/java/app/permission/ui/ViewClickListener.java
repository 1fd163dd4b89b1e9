/*
 * Row click listener with the same fields as ItemClickListener. Mode 0 records the outcome of the
 * permission dialog for an entry, and other modes move a whitelisted filtered-app record back to
 * monitoring.
 */
package app.permission.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CustomDialogBuilder;
import app.watchlist.MatchRecord;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityFilteredApps;

public final class ViewClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter holder;
    public final int mode;
    public final Object data;
    public final int position;

    @Override
    public final void onClick(View view) {
        int pos = position;
        Object item = data;
        RecyclerView.Adapter target = holder;
        switch (mode) {
            case 0:
                PermissionAdapter permissionAdapter = (PermissionAdapter) target;
                PermissionGroup.PermissionEntry permissionEntry = (PermissionGroup.PermissionEntry) item;
                // A call without a view sets granted to null, while a real click marks it FALSE.
                // The adapter's listener must be set, because it is called without a null check
                // before the row is redrawn.
                permissionEntry.granted = view == null ? null : Boolean.FALSE;
                permissionAdapter.listener.onClick(view);
                permissionAdapter.notifyItemChanged(pos);
                return;
            default:
                ActivityFilteredApps.FilterListAdapter filterListAdapter = (ActivityFilteredApps.FilterListAdapter) target;
                MatchRecord match = (MatchRecord) item;
                int i = pos;
                // Without active screen protection the record is left unchanged, and an info
                // dialog with an OK button is shown instead.
                if (!DeviceStatus.instance.screenProtectionActive) {
                    CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(filterListAdapter.activity);
                    customDialogBuilder.showTitleText(filterListAdapter.activity.getString(R.string.device_status_filter_app));
                    customDialogBuilder.showMessageText(filterListAdapter.activity.getString(R.string.moc_need_pro));
                    customDialogBuilder.addDismissButton(android.R.string.ok);
                    customDialogBuilder.showDialog();
                    return;
                }
                // Only whitelisted records change. This reverses the whitelisting done by
                // ItemClickListener's default mode, and the listener is told if set.
                if (match.isWhitelisted()) {
                    match.setMonitored(true);
                    match.setWhitelisted(false);
                    filterListAdapter.notifyItemChanged(i);
                    if (filterListAdapter.listener != null) {
                        filterListAdapter.listener.onItemChanged(match);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public ViewClickListener(RecyclerView.Adapter holder, Object data, int position, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.data = data;
        this.position = position;
    }
}
