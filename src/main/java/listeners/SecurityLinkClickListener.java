/*
 * Opens one of two screens from ActivitySecurity, chosen by the type given at construction. Type 0
 * starts ActivityWeakSettings, and any other value starts ActivityBreaches. Both are launched
 * through startActivityWithTransition.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import billing.BaseActivity;
import com.renneza.quatavo.activity.ActivitySecurity;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.activity.security.ActivityWeakSettings;

public final class SecurityLinkClickListener implements View.OnClickListener {
    /**
     * Only 0 is told apart, so every other value, negative ones included, takes the default
     * branch.
     */
    public final int type;
    public final ActivitySecurity activity;

    public SecurityLinkClickListener(ActivitySecurity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BaseActivity activity = this.activity;
        // The activity is used through its BaseActivity supertype, which supplies
        // startActivityWithTransition.
        switch ((this.type)) {
            case 0:
                activity.startActivityWithTransition(new Intent(activity, ActivityWeakSettings.class));
                break;
            default:
                activity.startActivityWithTransition(new Intent(activity, ActivityBreaches.class));
                break;
        }
    }
}
