/*
 * Receives picker events; closing and path selection default to doing nothing.
 */
package storage.picker;

public interface PickerListener {
    default void onClose() {
    }

    default void onPathSelected(String path) {
    }

    void onListChanged(String path, int pathCount, int childCount, boolean resetSearch);
}
