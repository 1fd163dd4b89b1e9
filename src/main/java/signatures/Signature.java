package signatures;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One DeepDetective signature: a SHA-256 hash and the malware name it stands for. */
@Entity
public class Signature {
    @PrimaryKey
    public String sha256;

    public String malware;

    public Signature(String sha256) {
        this.sha256 = sha256;
    }
}
