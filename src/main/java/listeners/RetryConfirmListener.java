package listeners;

import android.content.DialogInterface;

import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;

/**
 * Retry on the "could not delete file" dialog: the adapter's current item is removed again.
 */
public final class RetryConfirmListener implements DialogInterface.OnClickListener {
    public final Home home;
    public final boolean single;
    public final DetailsAdapter adapter;

    public RetryConfirmListener(Home home, boolean single, DetailsAdapter adapter) {
        this.home = home;
        this.single = single;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        home.handleRemove(adapter.items.get(adapter.index), single);
    }
}
