/*
 * Declares Room access to the `sportdaily` table: a ranged read filtered by date, upload state,
 * user and device, and a bulk insert.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import cn.dradaria.fitapp.home.data.SportDailyData;

import java.util.List;

@Dao
public abstract interface SportDailyDao {
  @Query("SELECT * FROM sportdaily WHERE date BETWEEN ? AND ? AND uploaded = ? AND user = ? AND device_id = ?")
  List<SportDailyData> getSportDailies(String userId, String deviceId, int beginDate, int endDate, int uploaded);
  
  /**
   * Strategy 1 is REPLACE, so a conflicting day is overwritten.
   */
  @Insert(onConflict=1)
  void insertSportDailies(List<SportDailyData> sportList);
}
