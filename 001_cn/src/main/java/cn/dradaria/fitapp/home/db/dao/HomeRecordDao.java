/*
 * Room interface over the media_info table: reads ordered newest first by wear_create_time, single
 * and bulk inserts, and deletes either by path_on_wear or by entity.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import cn.dradaria.fitapp.home.data.SportRecord;

@Dao
public interface HomeRecordDao {
    @Query("SELECT * FROM media_info WHERE media_type = 1 OR media_type = 3 ORDER BY wear_create_time DESC")
    List<SportRecord> getAll();

    @Query("SELECT * FROM media_info WHERE media_type  = ? ORDER BY wear_create_time DESC")
    List<SportRecord> getByKind(int kind);

    @Insert
    void insertOne(SportRecord record);

    @Query("DELETE  FROM media_info WHERE path_on_wear = ?")
    void deleteByKey(String key);

    @Delete
    void deleteAll(List<SportRecord> records);

    /**
     * Same filter and order as getAll, but LIMIT 0,4 skips no rows and keeps at most four, so only
     * the four newest records come back.
     */
    @Query("SELECT  *  FROM media_info WHERE media_type = 1 OR media_type = 3 ORDER BY wear_create_time DESC limit 0,4")
    List<SportRecord> getAllSorted();

    @Insert
    void insertAll(List<SportRecord> records);
}
