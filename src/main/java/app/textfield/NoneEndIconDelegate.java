/*
 * An end icon mode with no icon behaviour: setUp clears the end layout's w field and removes any
 * long-click listener from its end icon button, both directly and through EndIconUtils.
 */
package app.textfield;

import com.google.android.material.internal.CheckableImageButton;

public final class NoneEndIconDelegate extends EndIconDelegate {

    public NoneEndIconDelegate(com.google.android.material.textfield.a_2 endLayout) {
        super(endLayout);
    }

    @Override
    public final void setUp() {
        com.google.android.material.textfield.a_2 layout = this.endLayout;
        layout.w = null;
        CheckableImageButton checkableImageButton = layout.o;
        checkableImageButton.setOnLongClickListener(null);
        EndIconUtils.setIconOnLongClickListener(checkableImageButton, null);
    }
}
