/*
 * Starts the removal of the same item again through Home.handleRemove when the user picks retry.
 */
package listeners;

import android.content.DialogInterface;

import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;

/**
 * Retry on the "uninstall failed" dialog: the uninstaller is started again for the item.
 */
public final class UninstallFailureRetryListener implements DialogInterface.OnClickListener {
    public final Home home;
    public final DetailsAdapter.Item item;
    public final int requestCode;

    public UninstallFailureRetryListener(Home home, DetailsAdapter.Item item, int requestCode) {
        this.home = home;
        this.item = item;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 320 is the code UninstallResultCallback uses when the pending item came from Home, so
        // that case passes true. A 330 or any other code passes false.
        home.handleRemove(item, requestCode == 320);
    }
}
