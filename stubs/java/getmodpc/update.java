package getmodpc;

import android.content.Context;

/**
 * Stand-in for outside code the app calls at start (getmodpc.update). Nothing in the project shows
 * what it does, so this does nothing.
 */
public final class update {
    public static void daIvik(Context context) {
    }
}
