package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.renneza.module.myps.activity.ActivationCallback;
import com.renneza.module.myps.activity.LicenseCallback;
import com.renneza.module.myps.activity.ListLoadCallback;
import com.renneza.module.myps.activity.MYPSLogin;

/**
 * Dialog button picked by kind; target must be the type its case casts to.
 * 2: offline dialog on MYPSActivate (ListLoadCallback), dismissed: closes the screen.
 * 3: offline dialog on MYPSMain (ActivationCallback), confirmed: signs in again in auth mode.
 * 4: offline dialog on MYPSMain (LicenseCallback), dismissed: closes the screen.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2:
                ((ListLoadCallback) target).activity.finishActivity(true);
                break;
            case 3: {
                ActivationCallback callback = (ActivationCallback) target;
                callback.activity.startActivityWithAnimation(new Intent(callback.activity, MYPSLogin.class).putExtra("mode_auth", true));
                callback.activity.finishActivity(true);
                break;
            }
            case 4:
                ((LicenseCallback) target).activity.finishActivity(true);
                break;
        }
    }
}
