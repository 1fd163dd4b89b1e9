package archive;

import scan.HashUtils;

import java.io.File;
import java.util.HashMap;

/**
 * A file on storage that a scan looks at, with its digests computed once.
 */
public final class ApkFile {
    public final File file;
    public String md5;
    public String sha256;
    public String sha512;
    public long size = -1L;
    public String mimeType;

    public ApkFile(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * "" when the file cannot be read.
     */
    public String getMd5() {
        if (md5 == null) computeDigests();
        return md5;
    }

    public String getSha256() {
        if (sha256 == null) computeDigests();
        return sha256;
    }

    private void computeDigests() {
        HashMap<String, String> digests = HashUtils.computeFileDigests(new String[]{"MD5", "SHA-256"}, file);
        md5 = digests.containsKey("MD5") ? digests.get("MD5") : "";
        sha256 = digests.containsKey("SHA-256") ? digests.get("SHA-256") : "";
    }

    /**
     * Set by the scan once the file parses as an APK; otherwise a zip, a Java archive or a plain
     * file, by its name.
     */
    public String getMimeType() {
        if (mimeType == null) {
            String name = file.getName().toLowerCase();
            mimeType = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : name.endsWith(".zip") ? "application/zip"
                    : name.endsWith(".jar") ? "application/java-archive" : "application/octet-stream";
        }
        return mimeType;
    }
}
