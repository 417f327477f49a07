package cn.dradaria.fitapp.home.detail.a.a.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.HealthData;
import cn.dradaria.fitapp.home.data.SportDailyData;
import cn.dradaria.fitapp.home.db.HealthTotalDatabase;
import cn.dradaria.fitapp.home.db.StatusDatabase;
import cn.dradaria.fitapp.home.detail.a.a.chain.device.DeviceHealthSyncStep;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.detail.local.data.SleepDailySyncHandler;
import cn.dradaria.fitapp.home.detail.local.data.SportDailySyncHandler;
import cn.dradaria.fitapp.utils.PreferenceUtils;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules of the sync chain's steps: a failed step ends the sync, a chain started while one runs
 * is dropped, and the local step turns each day's newest watch record into the day's summary row.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncChainTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A step of the test's own that records whether the chain reached it. */
    static class Probe extends SyncStep {
        boolean started;
        boolean fails;

        @Override
        public void sync(SyncListener listener) {
            started = true;
            if (fails) {
                listener.onFailure();
            }
        }
    }

    @Before
    public void signIn() {
        // the repository is one per process: an earlier test's, with its sync state, goes as the
        // program's own teardown (FitAppService.onDestroy) lets it go
        if (StateRepository.getInstance() != null) {
            StateRepository.getInstance().destroyDataSource();
        }
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.putString("USER_ID_KEY", "u1");
        PreferenceUtils.putString("nubia_bonded_device_addr", "AA:BB");
    }

    @Test
    public void aFailedStepEndsTheSyncAndSaysSo() {
        Probe failing = new Probe();
        failing.fails = true;
        Probe after = new Probe();
        failing.setNext(after);
        failing.repository.setUpdateDeviceDataState(0);
        shadowOf(Looper.getMainLooper()).idle();
        failing.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(after.started);
        assertEquals(Integer.valueOf(1), failing.repository.getUpdateStateLive().getValue());
        assertEquals(context.getString(R.string.sync_data_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChainStartedWhileOneRunsIsDropped() {
        DeviceHealthSyncStep first = new DeviceHealthSyncStep();
        Probe after = new Probe();
        first.setNext(after);
        first.repository.setUpdateDeviceDataState(0);
        shadowOf(Looper.getMainLooper()).idle();
        first.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(after.started);
        assertEquals(Integer.valueOf(0), first.repository.getUpdateStateLive().getValue());
    }

    @Test
    public void theDayStepKeepsEachDaysNewestRecord() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        day.set(Calendar.HOUR_OF_DAY, 9);
        long nine = day.getTimeInMillis();
        long ninePm = nine + 12 * 3600_000L;
        long dayBefore = nine - 24 * 3600_000L;
        onDisk(() -> {
            StatusDatabase.getInstance(context).getSportDao().insertAll(Arrays.asList(
                    health(nine, 1000, 700), health(ninePm, 6000, 4200), health(dayBefore, 3000, 2350)));
            return null;
        });
        SportDailySyncHandler step = new SportDailySyncHandler();
        Probe after = new Probe();
        step.setNext(after);
        step.start();
        int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
        int before = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(dayBefore)));
        await(() -> after.started);
        SportDailyData[] rows = new SportDailyData[2];
        await(() -> {
            for (SportDailyData row : onDisk(() -> HealthTotalDatabase.getInstance(context).getSummaryDao()
                    .getSportDailies("u1", "AA:BB", before, date, 0))) {
                rows[row.getDate() == date ? 0 : 1] = row;
            }
            return rows[0] != null && rows[1] != null;
        });
        assertEquals(6000, rows[0].getStepCount());
        assertEquals(2.35f, rows[1].getDistance(), 0.001f);
    }

    @Test
    public void theDayStepEndsTheSyncWhenTheRecordsCannotBeRead() {
        // neither the phone's store nor the cloud can give the day's records
        SportDataRepository unreadable = (SportDataRepository) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SportDataRepository.class}, (proxy, method, args) -> {
                    if (Arrays.asList("queryDetailsInRange", "queryRecordsInRange", "queryPeriodRange").contains(method.getName())) {
                        ((SportDataRepository.ListCallback<?>) args[2]).onError(-1, "unreadable");
                    }
                    return method.getName().equals("toString") ? "unreadable" : null;
                });
        StateRepository.getInstance(unreadable, unreadable, unreadable);
        for (SyncStep step : new SyncStep[]{new SportDailySyncHandler(), new SleepDailySyncHandler()}) {
            Probe after = new Probe();
            step.setNext(after);
            step.repository.setUpdateDeviceDataState(0);
            shadowOf(Looper.getMainLooper()).idle();
            step.start();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(after.started);
            assertEquals(Integer.valueOf(1), step.repository.getUpdateStateLive().getValue());
            assertEquals(context.getString(R.string.sync_data_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    private static HealthData health(long tick, int steps, int mileage) {
        HealthData data = new HealthData();
        data.setTimeTick(tick);
        data.setStepCount(steps);
        data.setMileage(mileage);
        data.setCalorie(steps / 20);
        data.setUserId("u1");
        data.setDeviceId("AA:BB");
        return data;
    }

    private static <T> T onDisk(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
