package cn.dradaria.fitapp.home.detail.a.a.chain;

import static cn.dradaria.fitapp.sync.WatchLinkTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import cn.dradaria.fitapp.cloud.HealthCloudTest;
import cn.dradaria.fitapp.home.data.DailyHeartRateData;
import cn.dradaria.fitapp.home.detail.DetailRepositoryFactory;
import cn.dradaria.fitapp.home.detail.devicedata.SportDataRepository;
import cn.dradaria.fitapp.service.FitAppService;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.AppConstants;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;
import cn.dradaria.standin.watch.StandInWatch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The whole sync chain: the watch's step record of today travels to local storage, is summed into
 * today's row and reaches the health cloud as today's report.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncStarterTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final StandInWatch watch = new StandInWatch();
    private HealthCloudServerStandIn cloud;
    private ServiceController<FitAppService> service;

    @Before
    public void connectWatch() throws Exception {
        cloud = HealthCloudTest.startCloud();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        for (BluetoothAdapter adapter : new BluetoothAdapter[]{BluetoothAdapter.getDefaultAdapter(),
                BluetoothHelper.getInstance().getAdapter()}) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        PreferenceUtils.putString("USER_ID_KEY", "user-1");
        PreferenceUtils.putBoolean("nubia_guide_bonded", true);
        PreferenceUtils.putString("nubia_bonded_device_addr", ADDRESS);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(AppConstants.uuid));
        watch.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        watch.info.put("battery", "55");
        service = Robolectric.buildService(FitAppService.class).create().startCommand(0, 1);
        await(() -> SyncManager.getInstance().getBattery() == 55);
    }

    @After
    public void disconnect() {
        cloud.stop();
        service.destroy();
    }

    @Test
    public void todaysStepsGoFromTheWatchToTheCloudReport() throws Exception {
        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
        watch.addRecord("health", new JSONObject().put("time", now).put("time_tick", now).put("date", today)
                .put("step_count", 4321).put("total_calorie", 210).put("total_mileage", 3100)
                .put("hour_data", new JSONArray().put(new JSONObject().put("hour_of_day", 9).put("step_count", 4321)
                        .put("total_calorie", 210).put("total_mileage", 3100)))
                .put("user_id", "user-1").put("uploaded", false));
        SyncStarter.startChain();
        await(() -> cloud.getDays("sport").containsKey(today));
        assertEquals(4321, cloud.getDays("sport").get(today).getAsJsonObject("sport").get("step_count").getAsInt());
    }

    @Test
    public void newerWatchHandsOverHeartRateDetailsInBlocks() throws Exception {
        // a watch from V1.34 on answers the heart-rate range with a size, then the entries by offset
        watch.info.put("version", "V1.34");
        SyncManager.getInstance().sendContactsRequest();
        await(() -> "V1.34".equals(SyncManager.getInstance().getVersion()));
        long from = System.currentTimeMillis() - 1100000L;
        // 1001 entries: the last one only comes with the second block
        for (int i = 0; i < 1001; i++) {
            watch.addRecord("heart_rate_detail", new JSONObject().put("time", from + i * 1000L).put("value", i == 1000 ? 150 : 70).put("type", 1));
        }
        List<DailyHeartRateData> days = new ArrayList<>();
        DetailRepositoryFactory.createRepository(RuntimeEnvironment.getApplication()).loadHeartRateFromDevice(from,
                System.currentTimeMillis(), new SportDataRepository.ListCallback<DailyHeartRateData>() {
                    @Override
                    public void onSuccess(List<DailyHeartRateData> data) {
                        days.addAll(data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        throw new AssertionError(message);
                    }
                });
        await(() -> !days.isEmpty());
        int max = -1;
        int min = Integer.MAX_VALUE;
        for (DailyHeartRateData day : days) {
            max = Math.max(max, day.getMax());
            min = Math.min(min, day.getMin());
        }
        assertEquals(150, max);
        assertEquals(70, min);
    }

    @Test
    public void aFinishedHeartRateReadIsNotAnsweredAgainByTheNext() throws Exception {
        watch.info.put("version", "V1.35");
        SyncManager.getInstance().sendContactsRequest();
        await(() -> "V1.35".equals(SyncManager.getInstance().getVersion()));
        long from = System.currentTimeMillis() - 60000L;
        watch.addRecord("heart_rate_detail", new JSONObject().put("time", from).put("value", 70).put("type", 1));
        int[] answers = new int[2];
        for (int i = 0; i < 2; i++) {
            int read = i;
            DetailRepositoryFactory.createRepository(RuntimeEnvironment.getApplication()).loadHeartRateFromDevice(from,
                    System.currentTimeMillis(), new SportDataRepository.ListCallback<DailyHeartRateData>() {
                        @Override
                        public void onSuccess(List<DailyHeartRateData> data) {
                            answers[read]++;
                        }

                        @Override
                        public void onError(int code, String message) {
                            throw new AssertionError(message);
                        }
                    });
            await(() -> answers[read] > 0);
        }
        assertEquals(1, answers[0]);
    }
}
