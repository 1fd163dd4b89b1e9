package sheet;

import android.view.View;

/**
 * The button of the sheet of app.textfield.ClickHandler case 3. Nothing in the app opens that
 * sheet and nothing tells what its button does, so a click does nothing.
 */
public final class SheetButtonListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
