/*
 * Opens one of two screens from ActivitySecurity, chosen by the type given at construction. Type 0
 * starts ActivityScreenProtector, and any other value starts PermissionByCategory. Both are
 * launched through startActivityWithTransition.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import billing.BaseActivity;
import com.renneza.quatavo.activity.ActivitySecurity;
import com.renneza.quatavo.activity.security.ActivityScreenProtector;
import com.renneza.quatavo.activity.security.permission.PermissionByCategory;

public final class SecurityScreenClickListener implements View.OnClickListener {
    /**
     * Only 0 is told apart, so every other value, negative ones included, takes the default
     * branch.
     */
    public final int type;
    public final ActivitySecurity activity;

    public SecurityScreenClickListener(ActivitySecurity activity, int type) {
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
                activity.startActivityWithTransition(new Intent(activity, ActivityScreenProtector.class));
                break;
            default:
                activity.startActivityWithTransition(new Intent(activity, PermissionByCategory.class));
                break;
        }
    }
}
