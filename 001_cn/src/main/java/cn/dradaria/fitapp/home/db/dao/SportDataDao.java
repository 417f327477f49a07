/*
 * Room DAO for the sport_data table that reads one user's rows by timestamp window or exact
 * timestamp and inserts single rows.
 */
package cn.dradaria.fitapp.home.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import cn.dradaria.fitapp.home.data.SportData;

import java.util.List;

@Dao
public interface SportDataDao {
    /**
     * Both bounds are inclusive, and results are ascending by timestamp.
     */
    @Query("select * from sport_data where userId = :userId and timestamp between :st and :et order by timestamp")
    List<SportData> queryBetween(String userId, long st, long et);

    @Query("select * from sport_data where userId = :userId and timestamp between :type and :type order by timestamp")
    List<SportData> queryBetweenByType(String userId, long st, long et, int type);

    @Query("select * from sport_data where userId = :userId and timestamp between :start and :end limit 1")
    List<SportData> queryInRange(String userId, long start, long end);

    /**
     * Returns null when no row matches, because Room gives null for a single-object result with no
     * rows.
     */
    @Query("select * from sport_data where userId = :userId and timestamp = :timestamp limit 1")
    SportData queryOne(String userId, long timestamp);

    @Insert
    void insert(SportData healthData);
}
