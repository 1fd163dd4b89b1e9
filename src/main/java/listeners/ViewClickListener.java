/*
 * Toggles whether a password field on MYPSChangePass shows plain text. The eye icon's selected
 * state is the record of visibility, and that state is copied into the activity's matching flag.
 */
package listeners;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renneza.module.myps.R;
import com.renneza.module.myps.activity.MYPSChangePass;

/**
 * MYPSChangePass's eye buttons: shows or hides the password of field, and notes it on the screen
 * by kind (2 current, 5 new, 6 confirmation) so that onPause can hide it again.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final MYPSChangePass activity;
    public final ImageView toggle;
    public final EditText field;
    public final int kind;

    public ViewClickListener(MYPSChangePass activity, ImageView toggle, EditText field, int kind) {
        this.activity = activity;
        this.toggle = toggle;
        this.field = field;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The icon's selected state is the current visibility, so a tap always flips it: an
        // unselected (hidden) field becomes shown.
        boolean shown = !toggle.isSelected();
        toggle.setSelected(shown);
        // While the text is shown, the icon offers to hide it, and the other way round.
        toggle.setImageResource(shown ? R.drawable.ic_baseline_visibility_off_24 : R.drawable.ic_baseline_visibility_24);
        field.setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        field.setSelection(field.getText().length());
        // Kinds 2 and 5 have their own flags; any other kind, 6 included, updates the confirmation
        // flag.
        if (kind == 2) activity.passCurrentShown = shown;
        else if (kind == 5) activity.passNewShown = shown;
        else activity.passConfirmShown = shown;
    }
}
