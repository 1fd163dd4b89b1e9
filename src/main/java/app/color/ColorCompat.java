package app.color;

import androidx.core.content.ContextCompat;

/**
 * The app's name for androidx ContextCompat (getColor, checkSelfPermission and the rest); the
 * other ColorCompat names in the code stand for the same class.
 */
public final class ColorCompat extends ContextCompat {
    private ColorCompat() {
    }
}
