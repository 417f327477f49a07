/*
 * Declares Room access to the heartratedaily table through HeartRateDailyData: a list insert, and
 * a query filtered by a date range, uploaded flag, user and device.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import cn.dradaria.fitapp.home.data.HeartRateDailyData;

import java.util.List;

@Dao
public interface StepDataDao {

    @Insert
    void insert(List<HeartRateDailyData> list);

    @Query("SELECT * FROM heartratedaily WHERE date BETWEEN ? AND ? AND uploaded = ? AND user = ? AND device_id = ?")
    List<HeartRateDailyData> query(String userId, String deviceId, int type, int date, int limit);

}
