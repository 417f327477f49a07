/*
 * Declares the Room access points for the sportmonth table: one insert of a SportMonthData row and
 * one single-row lookup, with SportDetailConverter applied to column conversions.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.db.converter.SportDetailConverter;

import cn.dradaria.fitapp.home.data.SportMonthData;

@Dao
@TypeConverters(SportDetailConverter.class)
public interface RecordDao {

  @Insert
  void insert(SportMonthData monthData);

  @Query("SELECT * FROM sportmonth WHERE date= ? AND user = ? AND device_id = ?")
  SportMonthData queryRecord(String userId,String deviceId,int type);


}
