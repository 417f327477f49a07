/*
 * Declares the Room query for one user's heart-rate samples whose start_time lies inclusively
 * between two bounds.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import java.util.List;

import cn.dradaria.fitapp.home.data.HeartRateData;

@Dao
public interface HeartRateDao {
  @Query("SELECT * FROM heart_rate WHERE start_time BETWEEN ? AND ? AND user = ?")
  List<HeartRateData> queryByTimeRange(String userId, long startTime, long endTime);
}
