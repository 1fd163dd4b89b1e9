/*
 * Makes the keyboard's Done action press the given button, and returns false so the text view
 * still applies its default handling for that action.
 */
package ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

public final class EmailEditorActionListener implements TextView.OnEditorActionListener {
    public final ImageButton button;

    public EmailEditorActionListener(ImageButton button) {
        this.button = button;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            button.performClick();
        }
        return false;
    }
}
