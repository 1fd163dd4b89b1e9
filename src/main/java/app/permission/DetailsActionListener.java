package app.permission;

import android.content.Context;
import android.view.View;

/**
 * Kind 0: the settings button of the permission sheet, which opens the settings screen of
 * permission first for package second.
 */
public final class DetailsActionListener implements View.OnClickListener {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public DetailsActionListener(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                PermissionHelper.openPermissionSettings((Context) owner, (String) first, (String) second);
                return;
            default:
        }
    }
}
