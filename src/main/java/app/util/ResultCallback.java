/*
 * Callback that reports whether an operation succeeded as a single boolean.
 */
package app.util;

public interface ResultCallback {
    void onResult(boolean success);
}
