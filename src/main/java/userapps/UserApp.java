package userapps;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One installed package in the DeepDetective database: its name, the hashes of its APK and the
 * package's last update time.
 */
@Entity
public class UserApp {
    @PrimaryKey
    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "package_sha1")
    public String packageSha1;

    @ColumnInfo(name = "package_sha256")
    public String packageSha256;

    @ColumnInfo(name = "last_update")
    public long lastUpdate;

    public UserApp(String packageName, long lastUpdate) {
        this.packageName = packageName;
        this.lastUpdate = lastUpdate;
    }
}
