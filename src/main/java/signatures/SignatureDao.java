package signatures;

import androidx.room.Dao;

import java.util.List;

@Dao
public interface SignatureDao {
    /** Saves each hash as a signature row. */
    void saveBatch(String[] hashes);

    void saveAll(List<String> hashes);
}
