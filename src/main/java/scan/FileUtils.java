/*
 * Static helpers for the scans that check storage permissions, list a folder's entries without a
 * null result and copy one file over another.
 */
package scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Storage access checks and file helpers of the scans.
 */
public final class FileUtils {

    /**
     * All-files access (Android 11 and later).
     */
    public static boolean hasAllFilesAccess() {
        // The version check runs first, so isExternalStorageManager is only called on Android 11
        // and later, where it exists; older versions get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The entries of a folder; never null.
     */
    public static File[] listFilesSafe(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a folder or cannot be read, so callers can
        // loop over the result without a null check.
        return files != null ? files : new File[0];
    }

    public static void copyFile(File source, File target) throws IOException {
        // An existing target is overwritten; a missing source or a failed write surfaces as
        // IOException.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
