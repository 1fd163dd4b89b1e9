/*
 * Toggles whether a password field on the registration screen shows its text and updates the eye
 * icon to match. Mode 0 works on the password field and any other mode on the confirmation field.
 * The visibility flags live on MYPSRegister, so each tap reads and flips the flag stored there.
 */
package com.renneza.module.myps.activity;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renneza.quatavo.android.R;

public final class PasswordToggleListener implements View.OnClickListener {

    public final MYPSRegister register;
    public final ImageView icon;
    public final EditText field;
    public final int mode;

    public PasswordToggleListener(MYPSRegister register, ImageView icon, EditText field, int mode) {
        this.mode = mode;
        this.register = register;
        this.icon = icon;
        this.field = field;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                register.passVisible = !register.passVisible;

                icon.setImageResource(register.passVisible ? R.drawable.vector_visibility_on : R.drawable.vector_visibility_off);

                // A null transformation shows the text as typed; a new
                // PasswordTransformationMethod masks it again.
                if (register.passVisible)
                    field.setTransformationMethod(null);
                else
                    field.setTransformationMethod(new PasswordTransformationMethod());

                // Keeps the cursor at the end of the text after the transformation is swapped.
                field.setSelection(field.length());
                break;
            default:
                register.passConfirmVisible = !register.passConfirmVisible;

                icon.setImageResource(register.passConfirmVisible ? R.drawable.vector_visibility_on : R.drawable.vector_visibility_off);

                if (register.passConfirmVisible)
                    field.setTransformationMethod(null);
                else
                    field.setTransformationMethod(new PasswordTransformationMethod());

                field.setSelection(field.length());
                break;
        }
    }
}
