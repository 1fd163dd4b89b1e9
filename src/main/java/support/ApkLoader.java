package support;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renneza.quatavo.DeviceStatus;

import parser.ApkResult;

import java.io.File;

/**
 * Reads an APK file through the package manager; result is null when the file does not parse.
 */
public final class ApkLoader {
    public final ApkResult result;

    public ApkLoader(File file) {
        PackageManager pm = DeviceStatus.instance.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info == null || info.applicationInfo == null) {
            result = null;
        } else {
            // The label resources are read from the file itself.
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getAbsolutePath();
            result = new ApkResult(info.applicationInfo.loadLabel(pm).toString());
        }
    }
}
