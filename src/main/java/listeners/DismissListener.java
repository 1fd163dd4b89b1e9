package listeners;

import android.content.DialogInterface;

import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;

/**
 * Closing a removal-failure dialog. Kind 0 (file delete): the adapter's remove-all walk ends.
 * Kind 1 (uninstall): Home's pending uninstall ends.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 0) {
            ((DetailsAdapter) target).resetState();
        } else {
            ((Home) target).pendingItem = null;
        }
    }
}
