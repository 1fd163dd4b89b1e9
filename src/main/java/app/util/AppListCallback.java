package app.util;

/**
 * Marks the screen that hosts an installed-apps list; the list's adapter reads the screen back
 * through it.
 */
public interface AppListCallback {
}
