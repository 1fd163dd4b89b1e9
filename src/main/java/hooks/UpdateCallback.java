package hooks;

/**
 * The host of an update check (Home, the general settings): whether a check may run, the UI
 * language for the changelog, and the end of a check.
 */
public interface UpdateCallback {
    boolean isAllowed();

    String getLanguage();

    default void onComplete() {
    }

    default void onDialogShown() {
    }
}
