package sheet;

import android.content.Context;

/** What opens the one-button sheet of app.textfield.ClickHandler case 3: the context it shows in. */
public final class SheetTrigger {
    public final Context context;

    public SheetTrigger(Context context) {
        this.context = context;
    }
}
