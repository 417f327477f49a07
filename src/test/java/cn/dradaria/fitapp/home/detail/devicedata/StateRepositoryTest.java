package cn.dradaria.fitapp.home.detail.devicedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.db.StatusDatabase;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The repository the screens and cards call: a day's workouts come from local storage; the
 * preload after pairing registers the watch with the cloud and keeps the time it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class StateRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HealthCloudServerStandIn cloud;

    @Before
    public void signIn() throws Exception {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        cloud = HealthCloudTest.startCloud();
        PreferenceUtils.putString2("USER_ID_KEY", "u1");
        PreferenceUtils.putString2("nubia_bonded_device_addr", "AA:BB");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void aDaysWorkoutsAreReadFromLocalStorage() throws Exception {
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        SportData walk = new SportData();
        walk.setStartTime(ten.getTimeInMillis());
        walk.setTimestamp(ten.getTimeInMillis());
        walk.setUserId("u1");
        walk.setFid("");
        walk.setType("Walking");
        Executors.newSingleThreadExecutor().submit(() ->
                StatusDatabase.getInstance(context).getCalorieDao().insert(walk)).get();

        CompletableFuture<List<SportData>> day = new CompletableFuture<>();
        DetailRepositoryFactory.createRepository(context).loadSportOfDay(ten.getTime(),
                new SportDataRepository.ListCallback<SportData>() {
                    @Override
                    public void onSuccess(List<SportData> data) {
                        day.complete(data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        day.completeExceptionally(new AssertionError(message));
                    }
                });
        List<SportData> found = day.get(20, TimeUnit.SECONDS);
        assertEquals(1, found.size());
        assertEquals("Walking", found.get(0).getType());
    }

    @Test
    public void preloadAfterPairingRegistersTheWatchAndKeepsItsTime() throws Exception {
        new PreloadAllSportDataTask().run();
        long end = System.currentTimeMillis() + 20000;
        while (PreferenceUtils.getLong("u1SYNC_NEW_BAND_KEY", -1) <= 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(PreferenceUtils.getLong("u1SYNC_NEW_BAND_KEY", -1) > 0);
        assertEquals(1, ((BoundDeviceData) HealthCloudTest.call(DeviceManager::getBoundInfo)).getIs_bound());
    }
}
