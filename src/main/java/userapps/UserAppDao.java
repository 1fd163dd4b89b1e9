/*
 * Room data access for the UserApp table: look up, insert, update and delete rows by package name.
 */
package userapps;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface UserAppDao {
    @Query("SELECT * FROM UserApp WHERE package_name = :packageName")
    UserApp findByPackageName(String packageName);

    /**
     * REPLACE means inserting a package that is already stored overwrites its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserApp... userApps);

    /**
     * Rows are matched by the package name primary key, and packages not stored are left alone.
     */
    @Update
    void update(UserApp... userApps);

    @Query("DELETE FROM UserApp WHERE package_name = :packageName")
    void deleteByPackageName(String packageName);
}
