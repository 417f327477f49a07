/*
 * Declares the Room lookup and insert for weekly heart-rate rows, with HeartDetailConverter
 * handling the detail column.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.db.converter.HeartDetailConverter;

import cn.dradaria.fitapp.home.data.HeartRateWeekData;

@Dao
@TypeConverters(HeartDetailConverter.class)
public interface HeartRateWeekDao {
  /**
   * SQL compares device before user, the reverse of the parameter order; the implementation binds
   * deviceId second and userId third.
   */
  @Query("SELECT * FROM heartrateweek WHERE date = ? AND device_id =? AND user = ?")
  HeartRateWeekData queryByDate(String userId, String deviceId, int date);

  @Insert
  void insert(HeartRateWeekData data);
}
