/*
 * Room DAO for the marquee_info table: a LiveData of every row, bulk insert and delete, and
 * per-user lists split on whether status equals 2.
 */
package cn.dradaria.fitapp.home.settings.marquee.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;

import java.util.List;

@Dao
public interface MarqueeDao {
    @Query("SELECT * FROM marquee_info")
    LiveData<List<MarqueeData>> loadAllLive();

    /**
     * Returns this user's rows whose status is anything but 2. loadUploadedByUser returns the rest
     * of the same user's rows.
     */
    @Query("SELECT * FROM marquee_info WHERE user = :userId AND status != 2")
    List<MarqueeData> loadByUser(String userId);

    @Insert
    void insertAll(List<MarqueeData> list);

    @Query("SELECT * FROM marquee_info WHERE user = :userId AND status = 2")
    List<MarqueeData> loadUploadedByUser(String userId);

    @Delete
    void deleteAll(List<MarqueeData> list);
}
