package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The screen protector's layer: a dark, see-through view over the whole screen. */
public class OverlayView extends View {
    public OverlayView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
    }
}
