/*
 * Declares the Room lookup and insert for monthly heart-rate rows, with HeartDetailConverter
 * handling the detail column.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.db.converter.HeartDetailConverter;

import cn.dradaria.fitapp.home.data.HeartRateMonthData;

@Dao
@TypeConverters(HeartDetailConverter.class)
public interface HeartRateMonthDao {
  /**
   * Matches one row by date, user and device; the implementation binds date first although it is
   * the last parameter.
   */
  @Query("SELECT * FROM heartratemonth WHERE date= ? AND user = ? AND device_id = ?")
  HeartRateMonthData queryByDate(String userId, String deviceId, int date);

  @Insert
  void insert(HeartRateMonthData data);
}
