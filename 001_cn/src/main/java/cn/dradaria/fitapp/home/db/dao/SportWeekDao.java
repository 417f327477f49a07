/*
 * Declares Room access to the sportyear table through SportYearData, registering
 * SportDetailConverter for its queries. It offers a lookup by date, user and device_id that yields
 * a single entity, and a plain insert.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.db.converter.SportDetailConverter;

import cn.dradaria.fitapp.home.data.SportYearData;

@Dao
@TypeConverters(SportDetailConverter.class)
public interface SportWeekDao {

    @Query("SELECT * FROM sportyear WHERE date= ? AND user = ? AND device_id = ?")
    SportYearData findByDateAndUser(String userId, String deviceId, int date);

    @Insert
    void insert(SportYearData data);

}
