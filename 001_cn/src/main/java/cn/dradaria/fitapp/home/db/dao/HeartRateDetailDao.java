/*
 * Declares Room access to hourly heart-rate rows in heartratehour: a batch insert and two lookups
 * by date range, user and device, one also narrowed by upload state.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import cn.dradaria.fitapp.home.data.HeartRateHourData;

@Dao
public interface HeartRateDetailDao {
  /**
   * Room's default insert strategy is ABORT, so a conflicting row makes the call throw.
   */
  @Insert
  void insertDetails(List<HeartRateHourData> items);

  @Query("SELECT * FROM heartratehour WHERE date BETWEEN ? AND ?  AND user = ?  AND device_id = ?")
  List<HeartRateHourData> queryDetails(String userId, String dataType, int startTime, int endTime);

  @Query("SELECT * FROM heartratehour WHERE date BETWEEN ? AND ?  AND user = ? AND uploaded = ? AND device_id = ?")
  List<HeartRateHourData> queryDetailsFiltered(String userId, String dataType, int startTime, int endTime, int uploaded);
}
