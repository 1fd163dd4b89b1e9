package listeners;

import android.app.Activity;
import android.content.DialogInterface;

import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;

/**
 * Cancel on the "could not delete file" dialog: reported to Home as a cancelled removal.
 */
public final class RetryCancelListener implements DialogInterface.OnClickListener {
    public final Home home;
    public final boolean single;
    public final DetailsAdapter adapter;

    public RetryCancelListener(Home home, boolean single, DetailsAdapter adapter) {
        this.home = home;
        this.single = single;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        home.onUninstallResult(adapter, single ? 320 : 330, Activity.RESULT_CANCELED);
    }
}
