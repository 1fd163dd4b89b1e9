package app.textfield;

import android.view.View;

import com.renneza.quatavo.activity.security.ActivityScreenProtector;
import com.renneza.quatavo.activity.security.permission.PermissionByRisk;

/**
 * Focus listener that dispatches on $$id, with $$self cast to the owner type for that id.
 */
public final class FocusHandler implements View.OnFocusChangeListener {
    public final int $$id;
    public final Object $$self;

    public FocusHandler(int id, Object self) {
        this.$$id = id;
        this.$$self = self;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.$$id) {
            case 0:
                /* copy of a material library branch that nothing here reaches
                final ClearTextEndIconDelegate clearTextDelegate = (ClearTextEndIconDelegate) this.$$self;
                // Uses focus and text length from the delegate rather than the hasFocus argument.
                clearTextDelegate.animateEndIcon(clearTextDelegate.hasFocusAndText());
                return;
                */
                return;
            case 1:
                final ActivityScreenProtector activityScreenProtector = (ActivityScreenProtector) this.$$self;
                // Losing focus with an empty query calls e() on the search view and refreshes the
                // list. Gaining focus, or losing it with text present, changes nothing.
                if (!hasFocus) {
                    if (activityScreenProtector.searchView.getQuery().toString().isEmpty()) {
                        activityScreenProtector.searchView.onActionViewCollapsed();
                        activityScreenProtector.refreshList(true);
                    }
                } else {
                    activityScreenProtector.getClass();
                }
                return;
            default:
                final PermissionByRisk permissionByRisk = (PermissionByRisk) this.$$self;
                if (!hasFocus) {
                    if (permissionByRisk.searchView.getQuery().toString().isEmpty()) {
                        permissionByRisk.searchView.onActionViewCollapsed();
                        permissionByRisk.refreshList(true);
                    }
                } else {
                    permissionByRisk.getClass();
                }
        }
    }
}
