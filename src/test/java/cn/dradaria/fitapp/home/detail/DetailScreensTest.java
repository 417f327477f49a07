package cn.dradaria.fitapp.home.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.account.SysDataManager;
import cn.dradaria.fitapp.cloud.model.DataTypeList;
import cn.dradaria.fitapp.cloud.model.HealthDataItem;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.HeartRateHourData;
import cn.dradaria.fitapp.home.data.SleepData;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.db.HealthRatebase;
import cn.dradaria.fitapp.home.db.StatusDatabase;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.detail.health.HealthActivity;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateActivity;
import cn.dradaria.fitapp.home.detail.sleep.SleepActivity;
import cn.dradaria.fitapp.home.detail.sport.SportActivity;
import cn.dradaria.fitapp.home.detail.sport.SportTraceActivity;
import cn.dradaria.fitapp.home.detail.widget.StepMonthHistogramView;
import cn.dradaria.fitapp.sync.WatchLinkTest;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;

import com.amap.api.maps.MapView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The health screens show what local storage holds: the day's steps and workouts, one workout,
 * its track, the day's heart rate and last night's sleep.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private HealthCloudServerStandIn cloud;

    /** A signed-in user whose watch was bound today (one day page); the cloud is the stand-in. */
    @Before
    public void signIn() throws Exception {
        if (StateRepository.getInstance() != null) {
            StateRepository.getInstance().destroyDataSource();
        }
        ViewModelFactory.reset();
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        cloud = HealthCloudTest.startCloud();
        PreferenceUtils.putString("USER_ID_KEY", "u1");
        PreferenceUtils.putString("nubia_bonded_device_addr", "AA:BB");
        PreferenceUtils.putLong("u1SYNC_NEW_BAND_KEY", System.currentTimeMillis());
        // the databases are one per process: an earlier test's rows go
        Executors.newSingleThreadExecutor().submit(() -> {
            StatusDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
            HealthRatebase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
        }).get();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** At the default screen size the day page scrolls to show both workout rows. */
    @Test
    public void stepsScreenShowsTheDayAndItsWorkoutsOpenOnTap() throws Exception {
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        HealthData day = new HealthData();
        day.setTimeTick(ten.getTimeInMillis());
        day.setStepCount(6000);
        day.setCalorie(321);
        day.setMileage(2500);
        day.setUserId("u1");
        day.setDeviceId("AA:BB");
        HealthData.HourlyData hour = new HealthData.HourlyData();
        hour.setHourOfDay(10);
        hour.setStepCount(6000);
        day.setHourDataList(new ArrayList<>(Collections.singletonList(hour)));
        SportData walk = new SportData();
        walk.setStartTime(ten.getTimeInMillis() - 3600000L);
        walk.setTimestamp(ten.getTimeInMillis() - 3600000L);
        walk.setDuration(1800000);
        walk.setMiles(2000);
        walk.setUserId("u1");
        walk.setFid("");
        walk.setType("Walking");
        SportData run = new SportData();
        run.setStartTime(ten.getTimeInMillis() - 7200000L);
        run.setTimestamp(ten.getTimeInMillis() - 7200000L);
        run.setUserId("u1");
        run.setFid("");
        run.setType("Running");
        Executors.newSingleThreadExecutor().submit(() -> {
            StatusDatabase.getInstance(RuntimeEnvironment.getApplication()).getSportDao().insertAll(Collections.singletonList(day));
            StatusDatabase.getInstance(RuntimeEnvironment.getApplication()).getCalorieDao().insert(walk);
            StatusDatabase.getInstance(RuntimeEnvironment.getApplication()).getCalorieDao().insert(run);
        }).get();

        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class).setup().get();
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView workouts = find(page, RecyclerView.class);
        WatchLinkTest.await(() -> texts(page).contains("2.5km") && workouts.getChildCount() == 2);
        assertTrue(texts(page).toString(), texts(page).contains("321"));

        // the rows go by start time: the run, then the walk
        workouts.getChildAt(1).performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        SportActivity workout = Robolectric.buildActivity(SportActivity.class, opened).setup().get();
        View shown = workout.findViewById(R.id.container);
        WatchLinkTest.await(() -> texts(shown).contains("00:30:00"));
        assertEquals(activity.getString(R.string.sport_type_walking), ((TextView) workout.findViewById(R.id.app_bar_title)).getText().toString());
    }

    @Test
    public void theWeekTabShowsTheWeeksTotalsFromTheCloud() throws Exception {
        int today = Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        HealthCloudTest.call(cb -> new SysDataManager().reportDailyHealthData(Collections.singletonList(HealthCloudTest.day(today, 9000)), cb));

        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class).setup().get();
        activity.findViewById(R.id.main_health_item_week).performClick();
        View week = activity.getSupportFragmentManager().getFragments().get(1).getView();
        WatchLinkTest.await(() -> texts(week).contains("450kcal"));
    }

    /** The month chart shows the days' average, and a month handed to it later fills its width. */
    @Test
    public void theMonthChartSpreadsAnotherMonthOverItsWidth() throws Exception {
        String month = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date());
        HealthCloudTest.call(cb -> new SysDataManager().reportDailyHealthData(java.util.Arrays.asList(
                HealthCloudTest.day(Integer.parseInt(month + "01"), 9000), HealthCloudTest.day(Integer.parseInt(month + "02"), 4000)), cb));
        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class).setup().get();
        activity.findViewById(R.id.main_health_item_month).performClick();
        StepMonthHistogramView[] chart = new StepMonthHistogramView[1];
        WatchLinkTest.await(() -> (chart[0] = find(activity.getSupportFragmentManager().getFragments().get(2).getView(),
                StepMonthHistogramView.class)) != null && bars(chart[0]).size() >= 2);
        // with the days drawn, the title shows their average, not the no-data placeholder
        List<String> drawn = new ArrayList<>();
        chart[0].draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertFalse(drawn.toString(), drawn.contains(activity.getString(R.string.invalid_data_place_holder_long)));

        // February 2023 has 28 days: from the bars of the 1st and the 2nd, the 28th's slot ends
        // within a pixel a day of the edge
        chart[0].setDataId("202302");
        WatchLinkTest.await(() -> !chart[0].isLayoutRequested());
        List<float[]> bars = bars(chart[0]);
        float end = bars.get(0)[0] + 27 * (bars.get(1)[0] - bars.get(0)[0]) + bars.get(0)[1] / 2;
        assertTrue("the 28th ends at " + end, end <= chart[0].getWidth() && end > chart[0].getWidth() - 28);
    }

    /** The centre and the width of each bar the chart draws, from the left. */
    private static List<float[]> bars(StepMonthHistogramView chart) {
        List<float[]> bars = new ArrayList<>();
        chart.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (startX == stopX) {
                    bars.add(new float[] {startX, paint.getStrokeWidth()});
                }
            }
        });
        bars.sort((left, right) -> Float.compare(left[0], right[0]));
        return bars;
    }

    @Test
    public void aDayThePhoneLacksIsFetchedFromTheCloud() throws Exception {
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        HealthData day = new HealthData();
        day.setTimeTick(ten.getTimeInMillis());
        day.setDate(new java.text.SimpleDateFormat("yyyyMMdd").format(ten.getTime()));
        day.setCalorie(456);
        day.setMileage(3000);
        day.setUserId("u1");
        day.setDeviceId("AA:BB");
        HealthData.HourlyData hour = new HealthData.HourlyData();
        hour.setHourOfDay(10);
        day.setHourDataList(new ArrayList<>(Collections.singletonList(hour)));
        HealthDataItem item = new HealthDataItem();
        item.setData_id(String.format("%010d", ten.getTimeInMillis() / 1000));
        item.setAttack_time(item.getData_id());
        item.setContent(day.toJson().toString());
        DataTypeList group = new DataTypeList();
        group.setType(101);
        group.setValue(Collections.singletonList(item));
        HealthCloudTest.call(cb -> new SysDataManager().sysDataPush(Collections.singletonList(group), cb));

        HealthActivity activity = Robolectric.buildActivity(HealthActivity.class).setup().get();
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        WatchLinkTest.await(() -> texts(page).contains("456kcal") && texts(page).contains("3.0km"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void heartRateScreenShowsTheDaysFigures() throws Exception {
        HeartRateHourData eight = new HeartRateHourData();
        eight.setDate(Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "08"));
        eight.setMin(52);
        eight.setMax(131);
        eight.setAvg(74);
        eight.setCount(10);
        eight.setUserId("u1");
        eight.setDeviceId("AA:BB");
        Executors.newSingleThreadExecutor().submit(() -> HealthRatebase.getInstance(RuntimeEnvironment.getApplication())
                .getHeartRateHourDao().insertDetails(Collections.singletonList(eight))).get();

        HeartRateActivity activity = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        WatchLinkTest.await(() -> texts(page).contains("131"));
        assertTrue(texts(page), texts(page).contains("74") && texts(page).contains("52"));
    }

    @Test
    public void sleepScreenShowsLastNightsStages() throws Exception {
        Calendar bed = Calendar.getInstance();
        bed.add(Calendar.DAY_OF_MONTH, -1);
        bed.set(Calendar.HOUR_OF_DAY, 23);
        bed.set(Calendar.MINUTE, 0);
        long start = bed.getTimeInMillis();
        SleepData night = new SleepData(start);
        night.setEndTime(start + 450 * 60000L);
        night.setUserId("u1");
        night.setDeviceId("AA:BB");
        night.setDetail(new ArrayList<>(java.util.Arrays.asList(
                stage("deep", start, start + 125 * 60000L), stage("light", start + 125 * 60000L, start + 450 * 60000L))));
        Executors.newSingleThreadExecutor().submit(() -> StatusDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getHeartDao().insertAll(Collections.singletonList(night))).get();

        SleepActivity activity = Robolectric.buildActivity(SleepActivity.class).setup().get();
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        // 7 h 30 min asleep, 2 h 5 min of it deep
        WatchLinkTest.await(() -> texts(page).contains("7h|30min"));
        assertTrue(texts(page), texts(page).contains("2h|5min"));
    }

    private static SleepData.SleepStage stage(String name, long from, long to) {
        SleepData.SleepStage stage = new SleepData.SleepStage();
        stage.setStage(name);
        stage.setStartTime(from);
        stage.setEndTime(to);
        return stage;
    }

    @Test
    public void aWorkoutsTrackIsDrawnAndATapOnItsMapOpensTheTrackScreen() throws Exception {
        long start = System.currentTimeMillis() - 7200000L;
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "trace/run.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), (start + " 121000000 31000000 0\n" + (start + 1000) + " 121001000 31001000 4\n"
                + (start + 2000) + " 121002000 31002500 4\n" + (start + 3000) + " 121002000 31002500 3\n").getBytes());
        SportData run = new SportData();
        run.setStartTime(start);
        run.setTimestamp(start);
        run.setDuration(1800000);
        run.setMiles(5000);
        run.setUserId("u1");
        run.setFid("");
        run.setType("Running");
        run.setTraceFilePath("trace/run.txt");
        Executors.newSingleThreadExecutor().submit(() ->
                StatusDatabase.getInstance(RuntimeEnvironment.getApplication()).getCalorieDao().insert(run)).get();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportActivity.class)
                .putExtra("arg_data_id", start).putExtra("arg_type", "Running");
        SportActivity workout = Robolectric.buildActivity(SportActivity.class, intent).setup().get();
        MapView map = find(workout.findViewById(R.id.container), MapView.class);
        WatchLinkTest.await(() -> map.getMap().getPolylines().size() == 1);

        map.performClick();
        Intent opened = shadowOf(workout.getApplication()).getNextStartedActivity();
        assertEquals(SportTraceActivity.class.getName(), opened.getComponent().getClassName());
        SportTraceActivity track = Robolectric.buildActivity(SportTraceActivity.class, opened).setup().get();
        MapView full = find(track.findViewById(R.id.container), MapView.class);
        WatchLinkTest.await(() -> full.getMap().getPolylines().size() == 1);
        // start and end, each a point and a pin
        assertEquals(4, full.getMap().getMarkers().size());
    }

    /** A run the watch recorded without a position fix (its start and its end only) opens without a track. */
    @Test
    public void aWorkoutWithoutAPositionOpensWithoutATrack() throws Exception {
        long start = System.currentTimeMillis() - 7200000L;
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "trace/indoor.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), (start + " 0 0 0\n" + (start + 1800000) + " 0 0 3\n").getBytes());
        SportData run = new SportData();
        run.setStartTime(start);
        run.setTimestamp(start);
        run.setDuration(1800000);
        run.setMiles(5000);
        run.setUserId("u1");
        run.setFid("");
        run.setType("Running");
        run.setTraceFilePath("trace/indoor.txt");
        Executors.newSingleThreadExecutor().submit(() ->
                StatusDatabase.getInstance(RuntimeEnvironment.getApplication()).getCalorieDao().insert(run)).get();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportActivity.class)
                .putExtra("arg_data_id", start).putExtra("arg_type", "Running");
        SportActivity workout = Robolectric.buildActivity(SportActivity.class, intent).setup().get();
        View shown = workout.findViewById(R.id.container);
        // the start time shows under the map once the workout is bound
        String started = cn.dradaria.fitapp.utils.TimeUtils.formatDateTimeMinute(start);
        WatchLinkTest.await(() -> texts(shown).contains(started));
        assertEquals(0, find(shown, MapView.class).getMap().getPolylines().size());
    }

    /** The texts a screen shows, joined. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The first view of the given class in a screen. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
