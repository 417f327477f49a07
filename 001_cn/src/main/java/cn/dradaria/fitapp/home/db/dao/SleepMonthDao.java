/*
 * Declares Room access to the `sleepmonth` table: one lookup by month, user and device, and one
 * insert, with the day detail converted by SleepDayDetailConverter.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.data.SleepMonthData;
import cn.dradaria.fitapp.home.db.converter.SleepDayDetailConverter;

@Dao
@TypeConverters({SleepDayDetailConverter.class})
public abstract interface SleepMonthDao {
  @Query("SELECT * FROM sleepmonth WHERE date= ? AND user = ? AND device_id = ?")
  SleepMonthData getSleepMonth(String userId, String deviceId, int month);
  
  // Strategy 1 is REPLACE, so a conflicting row is overwritten.
  @Insert(onConflict=1)
  void insertSleepMonth(SleepMonthData sleepMonthData);
}
