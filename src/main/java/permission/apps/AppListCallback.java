package permission.apps;

import app.util.EventSource;

import java.util.ArrayList;

/**
 * Callback interface for handling events related to the app list.
 */
public interface AppListCallback {

    /**
     * Handles a click on the app with the given package name.
     *
     * @param packageName The package name of the clicked app
     */
    void openAppDetails(String packageName);

    /**
     * Notifies that the data in the app list has changed.
     */
    void notifyDataChanged();

    /**
     * Returns the list of filters applied to the app list.
     *
     * @return An ArrayList of EventSource objects representing the filters
     */
    ArrayList<EventSource> getFilterTypes();
}
