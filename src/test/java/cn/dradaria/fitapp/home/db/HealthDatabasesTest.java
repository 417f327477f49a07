package cn.dradaria.fitapp.home.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import cn.dradaria.fitapp.cloud.model.SleepDayDetail;
import cn.dradaria.fitapp.cloud.model.StepDetail;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.data.SleepWeekData;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.home.db.dao.ActivityDailyDao;
import cn.dradaria.fitapp.home.db.dao.HeartRateDetailDao;
import cn.dradaria.fitapp.home.db.dao.HomeRecordDao;
import cn.dradaria.fitapp.home.db.dao.SleepWeekDao;
import cn.dradaria.fitapp.home.db.dao.SportWeekDao;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The four Room databases, opened through their hand-written _Impl schemas, and the DAO queries
 * the health screens read through.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void preferences() {
        PreferenceUtils.init(context);
    }

    @Test
    public void databasesOpenFromTheirFilesAndKeepRows() throws Exception {
        SportData sport = new SportData();
        sport.setStartTime(1000L);
        sport.setTimestamp(1000L);
        sport.setUserId("u1");
        sport.setType("running");
        sport.setFid("");
        List<SportData> found = Executors.newSingleThreadExecutor().submit(() -> {
            HealthTotalDatabase.getInstance(context).getSessionDao().findByDateAndUser("u1", "d1", 1);
            HealthRatebase.getInstance(context).getHeartRateHourDao().queryDetails("u1", "d1", 0, 1);
            MediaDatabase.getInstance(context).getMediaDao().getAll();
            StatusDatabase.getInstance(context).getCalorieDao().insert(sport);
            return StatusDatabase.getInstance(context).getCalorieDao().queryBetween("u1", 0, 2000);
        }).get();
        assertEquals(1, found.size());
        assertEquals("running", found.get(0).getType());
        // the singletons keep the files that the first Application of this JVM opened them in
        assertTrue(fileOf(StatusDatabase.getInstance(context)).getPath().endsWith("/databases/sport.db"));
        assertTrue(fileOf(HealthTotalDatabase.getInstance(context)).getPath().endsWith("/databases/healthtotal.db"));
    }

    private static File fileOf(RoomDatabase db) {
        return new File(db.getOpenHelper().getReadableDatabase().getPath());
    }

    @Test
    public void hourQueriesFilterOnRangeUserUploadAndDevice() {
        HealthRatebase db = Room.inMemoryDatabaseBuilder(context, HealthRatebase.class).allowMainThreadQueries().build();
        HeartRateDetailDao dao = db.getHeartRateHourDao();
        dao.insertDetails(Arrays.asList(hour(2026121408, 0, "u1"), hour(2026121409, 1, "u1"),
                hour(2026121410, 0, "u2"), hour(2026121510, 0, "u1")));
        assertEquals(2, dao.queryDetails("u1", "d1", 2026121400, 2026121423).size());
        List<HeartRateHourData> pending = dao.queryDetailsFiltered("u1", "d1", 2026121400, 2026121423, 0);
        assertEquals(1, pending.size());
        assertEquals(2026121408, pending.get(0).getDate());
        // the resting average and count ride in their own columns
        assertEquals(55, pending.get(0).getCalorie());
        assertEquals(3, pending.get(0).getStepCount());
        db.clearAllTables();
        assertEquals(0, dao.queryDetails("u1", "d1", 0, Integer.MAX_VALUE).size());
    }

    @Test
    public void reportRowsAreFoundByDateUserAndDeviceWithTheirDetail() {
        HealthTotalDatabase db = Room.inMemoryDatabaseBuilder(context, HealthTotalDatabase.class).allowMainThreadQueries().build();
        SportWeekDao dao = db.getSessionDao();
        SportYearData year = new SportYearData();
        year.setDate(2026);
        year.setUserId("u1");
        year.setDeviceId("d1");
        year.setStepCount(4200);
        StepDetail january = new StepDetail();
        january.setKey("202601");
        january.setValue(4200);
        year.setStepCountDetail(Collections.singletonList(january));
        dao.insert(year);
        SportYearData found = dao.findByDateAndUser("u1", "d1", 2026);
        assertEquals(4200, found.getStepCount());
        assertEquals("202601", found.getStepCountDetail().get(0).getKey());
        assertEquals(4200, found.getStepCountDetail().get(0).getValue());
        assertNull(dao.findByDateAndUser("u2", "d1", 2026));
    }

    @Test
    public void sleepInARangeIsOnlyTheGivenUsers() {
        StatusDatabase db = Room.inMemoryDatabaseBuilder(context, StatusDatabase.class).allowMainThreadQueries().build();
        ActivityDailyDao dao = db.getHeartDao();
        dao.insertAll(Arrays.asList(night(1000L, "u1"), night(1500L, "u2")));
        List<SleepData> found = dao.getInRangeByUser("u1", 900L, 2000L);
        assertEquals(1, found.size());
        assertEquals("u1", found.get(0).getUserId());
    }

    @Test
    public void aWeekWithANightWithoutStagesReadsBack() {
        HealthTotalDatabase db = Room.inMemoryDatabaseBuilder(context, HealthTotalDatabase.class).allowMainThreadQueries().build();
        SleepWeekDao dao = db.getRecordDao();
        SleepDayDetail day = new SleepDayDetail();
        day.setDate("20261214");
        day.setAwake(600);
        day.setDetail(Collections.emptyList());
        SleepWeekData week = new SleepWeekData();
        week.setDate(202651);
        week.setUserId("u1");
        week.setDeviceId("d1");
        week.setDetail(Collections.singletonList(day));
        dao.insertSleepWeek(week);
        SleepWeekData found = dao.getSleepWeek("u1", "d1", 202651);
        assertEquals(1, found.getDetail().size());
        assertEquals("20261214", found.getDetail().get(0).getDate());
        assertEquals(600, found.getDetail().get(0).getAwake());
        assertTrue(found.getDetail().get(0).getDetail().isEmpty());
    }

    @Test
    public void mediaRowsListPicturesAndVideosNewestFirstAndDeleteByPath() {
        MediaDatabase db = Room.inMemoryDatabaseBuilder(context, MediaDatabase.class).allowMainThreadQueries().build();
        HomeRecordDao dao = db.getMediaDao();
        dao.insertAll(Arrays.asList(media("/a.jpg", 100, 1), media("/b.mp4", 300, 3), media("/c.mp3", 200, 2)));
        List<SportRecord> all = dao.getAll();
        assertEquals(2, all.size());
        assertEquals("/b.mp4", all.get(0).getPathOnWear());
        assertEquals("b.mp4", all.get(0).getFileName());
        assertEquals(1, dao.getByKind(2).size());
        dao.deleteByKey("/b.mp4");
        assertEquals(1, dao.getAll().size());
    }

    private static HeartRateHourData hour(int date, int uploaded, String user) {
        HeartRateHourData data = new HeartRateHourData();
        data.setDate(date);
        data.setMin(50);
        data.setMax(120);
        data.setAvg(70);
        data.setCalorie(55);
        data.setStepCount(3);
        data.setUploaded(uploaded);
        data.setUserId(user);
        data.setDeviceId("d1");
        return data;
    }

    private static SleepData night(long start, String user) {
        SleepData night = new SleepData(start);
        night.setEndTime(start + 300L);
        night.setUserId(user);
        night.setDeviceId("d1");
        return night;
    }

    private static SportRecord media(String path, long created, int type) {
        SportRecord record = new SportRecord();
        record.populate(path.substring(1), "content:/" + path, created, 0, path, "md5", 10, type, 0);
        return record;
    }
}
