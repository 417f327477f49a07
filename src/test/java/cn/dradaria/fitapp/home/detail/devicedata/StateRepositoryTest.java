package cn.dradaria.fitapp.home.detail.devicedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;
import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.filetransfer.FileTransferBinaryHandler;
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
        // the repository is one per process: an earlier test's, with that test's files folder, goes
        if (StateRepository.getInstance() != null) {
            StateRepository.getInstance().destroyDataSource();
        }
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        cloud = HealthCloudTest.startCloud();
        PreferenceUtils.putString("USER_ID_KEY", "u1");
        PreferenceUtils.putString("nubia_bonded_device_addr", "AA:BB");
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
        // a workout whose track is uploaded keeps the file's id
        SportData run = new SportData();
        run.setStartTime(ten.getTimeInMillis() - 3600000L);
        run.setTimestamp(ten.getTimeInMillis() - 3600000L);
        run.setUserId("u1");
        run.setFid("f1");
        run.setType("Running");
        Executors.newSingleThreadExecutor().submit(() -> {
            StatusDatabase.getInstance(context).getCalorieDao().insert(walk);
            StatusDatabase.getInstance(context).getCalorieDao().insert(run);
        }).get();
        // offline: the day comes from sport.db alone
        cloud.stop();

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
        assertEquals(2, found.size());
    }

    @Test
    public void theWatchsThumbnailListReachesTheRepository() {
        StateRepository repository = DetailRepositoryFactory.createRepository(context);
        new FileTransferBinaryHandler().handle("{\"data\":{\"type\":\"fileinforeply\",\"function\":\"mediathumbnail\","
                + "\"filecount\":1,\"filedigest\":\"[{\\\"a\\\":3,\\\"b\\\":\\\"d1\\\"}]\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        // a reported file means its thumbnail is on the way
        assertEquals(Boolean.TRUE, repository.getLoadingLive().getValue());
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

    @Test
    public void aFinishedWorkoutsTrackIsUploadedAndTheRecordKeepsItsFileId() throws Exception {
        long start = System.currentTimeMillis() - 3600000L;
        java.io.File track = new java.io.File(context.getFilesDir(), "trace/2026-12/20261215_001000.txt");
        track.getParentFile().mkdirs();
        java.nio.file.Files.write(track.toPath(), "1,2;3,4".getBytes());
        SportData run = new SportData();
        run.setStartTime(start);
        run.setTimestamp(start);
        run.setEndTime(start + 1800000L);
        run.setUserId("u1");
        run.setFid("");
        run.setType("Running");
        run.setTraceFilePath("trace/2026-12/20261215_001000.txt");
        Executors.newSingleThreadExecutor().submit(() ->
                StatusDatabase.getInstance(context).getCalorieDao().insert(run)).get();

        CompletableFuture<Void> synced = new CompletableFuture<>();
        DetailRepositoryFactory.createRepository(context).syncSportTraceData(new java.util.Date(start - 60000L),
                new java.util.Date(), new SportDataRepository.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        synced.complete(null);
                    }

                    @Override
                    public void onError(int code, String message) {
                        synced.completeExceptionally(new AssertionError(message));
                    }
                });
        // the upload's answer comes back on the main thread
        cn.dradaria.fitapp.sync.WatchLinkTest.await(synced::isDone);
        synced.get();
        // the cloud answered with the archive's own MD5, so the record takes the file's id (stored off the main thread)
        cn.dradaria.fitapp.sync.WatchLinkTest.await(() -> {
            try {
                return !Executors.newSingleThreadExecutor().submit(() -> StatusDatabase.getInstance(context)
                        .getCalorieDao().queryInRange("u1", start, start)).get().get(0).getFid().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}

