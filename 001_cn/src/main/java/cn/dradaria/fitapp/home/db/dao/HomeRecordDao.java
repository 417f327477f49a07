package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import cn.dradaria.fitapp.home.data.SportRecord;

/**
 * Room DAO for SportRecord rows. deleteAll takes the records themselves, while deleteByKey takes
 * only a key string.
 */
@Dao
public interface HomeRecordDao {
    @Query
    List<SportRecord> getAll();

    @Query
    List<SportRecord> getByKind(int kind);

    @Insert
    void insertOne(SportRecord record);

    @Query
    void deleteByKey(String key);

    @Delete
    void deleteAll(List<SportRecord> records);

    @Query
    List<SportRecord> getAllSorted();

    @Insert
    void insertAll(List<SportRecord> records);
}
