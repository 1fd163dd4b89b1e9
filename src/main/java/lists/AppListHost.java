package lists;

/** Told by a permission app list after each filter run whether it is empty. */
public interface AppListHost {
    void onDataChanged(boolean isEmpty);
}
