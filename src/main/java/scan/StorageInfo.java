/*
 * Describes one mounted storage volume, found by walking the app's external files folders back to
 * each volume's root.
 */
package scan;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One mounted storage: its root path and whether it is the built-in one.
 */
public final class StorageInfo {
    public final String path;
    public final boolean internal;
    public boolean writable;

    public StorageInfo(String path, boolean internal, boolean writable) {
        this.path = path;
        this.internal = internal;
        this.writable = writable;
    }

    /**
     * The mounted storages, found from the app's external files folder on each of them.
     */
    public static StorageInfo[] listStorages(Context context) {
        ArrayList<StorageInfo> storages = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs can hold null for a volume that is not available, and unmounted
            // volumes are skipped too.
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) continue;
            String path = dir.getAbsolutePath();
            // For "/storage/emulated/0/Android/data/pkg/files" the root is "/storage/emulated/0";
            // with no marker, or a marker at index 0, the whole path is kept.
            int end = path.indexOf("/Android/data/");
            File root = new File(end > 0 ? path.substring(0, end) : path);
            // Internal means the volume is not removable, and writability is checked on the root,
            // not on the app folder.
            storages.add(new StorageInfo(root.getAbsolutePath(), !Environment.isExternalStorageRemovable(dir), root.canWrite()));
        }
        return storages.toArray(new StorageInfo[0]);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode leave out the mutable writable flag, so one volume stays equal
        // after that flag changes.
        return o instanceof StorageInfo && path.equals(((StorageInfo) o).path) && internal == ((StorageInfo) o).internal;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, internal);
    }
}
