/*
 * Declares Room access to the `sleepweek` table: a lookup by week, device and user, and an insert,
 * with the day detail converted by SleepDayDetailConverter.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.home.db.converter.SleepDayDetailConverter;

@Dao
@TypeConverters({SleepDayDetailConverter.class})
public abstract interface SleepWeekDao {
  @Query("SELECT * FROM sleepweek WHERE date =? AND device_id = ? AND user = ?")
  SleepWeekData getSleepWeek(String userId, String deviceId, int week);
  
  // Strategy 1 is REPLACE, so a conflicting row is overwritten.
  @Insert(onConflict=1)
  void insertSleepWeek(SleepWeekData sleepWeekData);
}
