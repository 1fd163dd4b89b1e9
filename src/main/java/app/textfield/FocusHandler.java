package app.textfield;

import android.view.View;

import com.renneza.quatavo.activity.security.ActivityScreenProtector;
import com.renneza.quatavo.activity.security.permission.PermissionByRisk;

/**
 * Focus listener that dispatches on kind, with target cast to the owner type for that kind.
 */
public final class FocusHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                /* copy of a material library branch that nothing here reaches
                final ClearTextEndIconDelegate clearTextDelegate = (ClearTextEndIconDelegate) this.target;
                // Uses focus and text length from the delegate rather than the hasFocus argument.
                clearTextDelegate.animateEndIcon(clearTextDelegate.hasFocusAndText());
                return;
                */
                return;
            case 1:
                final ActivityScreenProtector activityScreenProtector = (ActivityScreenProtector) this.target;
                // Losing focus with an empty query collapses the search view and refreshes the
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
                final PermissionByRisk permissionByRisk = (PermissionByRisk) this.target;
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
