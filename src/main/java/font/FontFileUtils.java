/*
 * Moves font bytes between raw resources, content URIs and private cache files. createTempFontFile
 * reserves an empty file with a unique name, copyRawResource and copyStreamToFile fill it, and
 * mapFontUri maps a URI's content into memory without copying it. Each failure returns null or
 * false instead of throwing, and streams are closed with closeQuietly or try-with-resources.
 */
package font;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Utility methods for creating and copying temporary font files.
 */
public final class FontFileUtils {

    /**
     * Accepts null and discards any IOException, so it can sit in finally blocks without replacing
     * the method's result.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Create a read/write temporary file for storing font data.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids keep names from different threads apart; for pid 1234 and tid 56,
        // the names run from .font1234-56-0 to .font1234-56-99.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        // Check for collisions up to 100 times. If unsuccessful, give up.
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile is atomic and returns false when the name is already taken, so the
                // loop moves on to the next suffix.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * Map the contents of a font URI into a read-only buffer.
     */
    public static MappedByteBuffer mapFontUri(Context context, Uri fontUri) {
        // Try-with-resources closes the descriptor on exit, but a mapping stays valid after its
        // channel is closed, so the returned buffer outlives both.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(fontUri, "r", null)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream input = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = input.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Copy raw resource contents to a temp file.
     */
    public static boolean copyRawResource(File file, Resources resources, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resId);
            return copyStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Copy all bytes from an input stream to a file, using StrictMode wrappers.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are permitted on this thread only for the copy; the finally block restores
        // the saved policy even when the copy fails.
        final StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream outputStream = null;
        try {
            // The false argument truncates the file, so a reused temp file is overwritten from
            // byte zero.
            outputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int length;
            // Writes only length bytes, not the whole 1024-byte buffer, so a short final read adds
            // no stale bytes.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(outputStream);
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }
}
