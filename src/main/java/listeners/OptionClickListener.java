/*
 * Turns a tap on an installed app's add button into a whitelisted record. The package name is
 * wrapped in a match, marked as whitelisted, put at the top of the host's list and saved to the
 * device whitelist. Both lists are then redrawn and the no_wapps view is hidden. onClick reads
 * owner as the installed-apps adapter and app as an ApplicationInfo without checking kind.
 */
package listeners;

import android.view.View;

import app.scan2.AppMatch;
import app.scan2.Match;
import app.util.AndroidUtils;
import app.watchlist.MatchRecord;

import android.content.pm.ApplicationInfo;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityFilteredApps;

/**
 * Option buttons, selected by kind. 0: the add button of an installed app in the whitelist
 * manager's panel; the app becomes a whitelisted record.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object app;
    public final boolean enabled;

    public OptionClickListener(int kind, Object owner, Object app, boolean enabled) {
        this.kind = kind;
        this.owner = owner;
        this.app = app;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View view) {
        ActivityFilteredApps.InstalledAppsAdapter adapter = (ActivityFilteredApps.InstalledAppsAdapter) owner;
        ActivityFilteredApps host = (ActivityFilteredApps) adapter.host;
        String packageName = ((ApplicationInfo) app).packageName;
        // This app cannot whitelist itself; its row only explains that.
        if (packageName.equals(host.getPackageName())) {
            AndroidUtils.ToastHelper.showToast(host, host.getString(R.string.whitelist_self));
            return;
        }
        // When enabled is false, nothing happens after the self check above, so nothing is added
        // or saved.
        if (!enabled) return;
        MatchRecord record = new MatchRecord(new Match(new AppMatch(packageName)));
        record.setWhitelisted(true);
        // Index 0 puts the new record first in the host's list. The save follows the in-memory
        // add, and both adapters are notified afterwards so the selected list and the installed
        // list redraw with the new state.
        host.items.add(0, record);
        DeviceStatus.instance.getWhitelist().save(record);
        host.selectedAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        // The list now has at least one entry, so the no_wapps view is hidden.
        host.findViewById(R.id.no_wapps).setVisibility(View.GONE);
    }
}
