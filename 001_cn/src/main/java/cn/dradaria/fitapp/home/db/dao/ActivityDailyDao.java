/*
 * Room interface over the sleep table, with SleepSegmentConverter registered for column
 * conversion: two reads filtered by user and a bulk insert.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.db.converter.SleepSegmentConverter;

import java.util.List;

import cn.dradaria.fitapp.home.data.SleepData;

@Dao
@TypeConverters(SleepSegmentConverter.class)
public interface ActivityDailyDao {
    /**
     * A row matches when its start or its end falls inside the inclusive window, or when it begins
     * at or before the window and ends at or after it.
     */
    @Query("SELECT * FROM sleep WHERE (start_time BETWEEN ? AND ? OR end_time BETWEEN ? AND ? OR start_time <= ? AND end_time >= ?) AND user = ?")
    List<SleepData> getInRangeByUser(String userId, long start, long end);
    @Query("SELECT * FROM sleep WHERE start_time BETWEEN ? AND ? AND uploaded = ? AND user = ?")
    List<SleepData> getInRangeByUserAndKind(String userId, long start, long end, int kind);
    @Insert
    void insertAll(List<SleepData> records);
}
