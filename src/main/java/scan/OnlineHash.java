package scan;

/**
 * A hash sent to the cloud lookup, with the item it belongs to: the app or file (id) and, for an
 * archive entry, the entry's path and digests.
 */
public final class OnlineHash {
    public final String id;
    public final boolean file;
    public final String sha256;
    public final String md5;
    public String subName;
    public String subPath;
    public String subMd5;
    public String subSha256;

    public OnlineHash(String id, boolean file, String sha256, String md5) {
        this.id = id;
        this.file = file;
        this.sha256 = sha256;
        this.md5 = md5;
    }

    public boolean hasSubHash() {
        return subPath != null && !subPath.isEmpty() && subMd5 != null && !subMd5.isEmpty()
                && subSha256 != null && !subSha256.isEmpty();
    }
}
