/*
 * Room interface over the sleepdaily table, with SleepDetailConverter registered, offering one
 * filtered range read and one bulk insert. SleepDailyDaoImpl implements it by hand.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.db.converter.SleepDetailConverter;

import java.util.List;

import cn.dradaria.fitapp.home.data.SleepDailyData;

@Dao
@TypeConverters(SleepDetailConverter.class)
public interface SleepDailyDao {
    /**
     * BETWEEN is inclusive: with start 10 and end 20, dates 10 and 20 match too.
     */
    @Query("SELECT * FROM sleepdaily WHERE date BETWEEN ? AND ? AND uploaded = ? AND user = ? AND device_id = ?")
    List<SleepDailyData> getInRange(String userId, String deviceId, int start, int end, int uploaded);
    @Insert
    void insertAll(List<SleepDailyData> records);
}
