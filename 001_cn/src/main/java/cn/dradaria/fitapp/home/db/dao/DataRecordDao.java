/*
 * Room DAO that inserts batches of HealthData rows and reads one user's health_data rows within a
 * timestamp window, ascending by timestamp.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.TypeConverters;

import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.db.converter.SportDetailConverter;

import java.util.List;

/**
 * SportDetailConverter is registered for every method of this DAO.
 */
@Dao
@TypeConverters(SportDetailConverter.class)
public interface DataRecordDao {
    @Insert
    void insertAll(List<HealthData> healthDatas);

    @Query(
            "select * from health_data where userId = :userId and timestamp between :st and :et order by timestamp"
    )
    List<HealthData> queryBetween(String userId, long st, long et);

    /**
     * "between :type and :type" matches only rows whose startSleep equals type, within the
     * inclusive st to et window.
     */
    @Query("select * from health_data where userId = :userId and timestamp between :st and :et and startSleep between :type and :type order by timestamp")
    List<HealthData> queryBetweenByType(String userId, long st, long et, int type);

}
