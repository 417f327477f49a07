/*
 * Declares the Room lookup and insert for yearly heart-rate rows, with HeartDetailConverter
 * handling the detail column.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.db.converter.HeartDetailConverter;

import cn.dradaria.fitapp.home.data.HeartRateYearData;

@Dao
@TypeConverters(HeartDetailConverter.class)
public interface HeartRateYearDao {
  /**
   * Finds one row by date, user and device; Room returns null when no row matches.
   */
  @Query("SELECT * FROM heartrateyear WHERE date= ? AND user = ? AND device_id = ?")
  HeartRateYearData queryByDate(String userId, String deviceId, int date);

  @Insert
  void insert(HeartRateYearData data);
}
