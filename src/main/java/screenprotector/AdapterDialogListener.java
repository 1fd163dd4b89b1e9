/*
 * Click handler for a dialog of AllowedAppsAdapter, reaching the adapter's context to start
 * activities.
 */
package screenprotector;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Kind 0: the usage-access dialog of the allowed-apps list opens the usage access settings. */
public final class AdapterDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AllowedAppsAdapter adapter;

    public AdapterDialogListener(int kind, AllowedAppsAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button opens the usage access settings, whatever the kind; if the intent fails, the
        // exception is swallowed and the dialog stays quiet.
        try {
            adapter.context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } catch (Exception ignored) {
        }
    }
}
