/*
 * Immutable value holding one item's identifier and two digests, which Gson writes under the names
 * set by SerializedName.
 */
package scan;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The digests of one scanned item, sent to the cloud lookup as field "log".
 */
public final class FileHash {
    @SerializedName("id")
    public final String id;
    @SerializedName("sha256")
    public final String sha256;
    @SerializedName("md5")
    public final String md5;

    public FileHash(String id, String sha256, String md5) {
        this.id = id;
        this.sha256 = sha256;
        this.md5 = md5;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal only when all three fields match, with nulls compared by
        // Objects.equals, so duplicate entries collapse to one in hash sets and maps.
        return o instanceof FileHash && Objects.equals(id, ((FileHash) o).id) && Objects.equals(sha256, ((FileHash) o).sha256)
                && Objects.equals(md5, ((FileHash) o).md5);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sha256, md5);
    }
}
