package j9;

import android.content.Context;

/** The app's alert manager, created at start with its listener. */
public final class AlertManager {
    public final Context context;
    public final AlertListener listener;

    public AlertManager(Context context, AlertListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
