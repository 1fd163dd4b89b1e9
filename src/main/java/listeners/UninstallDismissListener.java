/*
 * Resets the details adapter's state whenever the dialog closes, however it is closed. A null
 * adapter makes the dismissal do nothing.
 */
package listeners;

import android.content.DialogInterface;

import com.renneza.quatavo.utility.adapter.DetailsAdapter;

/**
 * Closing the "uninstall cancelled" dialog ends the adapter's remove-all walk.
 */
public final class UninstallDismissListener implements DialogInterface.OnDismissListener {
    public final DetailsAdapter adapter;

    public UninstallDismissListener(DetailsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (adapter != null) adapter.resetState();
    }
}
