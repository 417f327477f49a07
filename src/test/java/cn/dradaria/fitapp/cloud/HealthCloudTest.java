package cn.dradaria.fitapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cn.dradaria.fitapp.cloud.account.DeviceManager;
import cn.dradaria.fitapp.cloud.account.SysDataManager;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.model.BoundDeviceData;
import cn.dradaria.fitapp.cloud.model.DataTypeList;
import cn.dradaria.fitapp.cloud.model.HealthDataItem;
import cn.dradaria.fitapp.cloud.model.SportCloudData;
import cn.dradaria.fitapp.cloud.model.SportReportData;
import cn.dradaria.fitapp.home.data.SportWeekData;
import cn.dradaria.fitapp.home.data.SportYearData;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.standin.healthcloud.HealthCloudServerStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The health cloud client (SysDataManager, DeviceManager -> tasks -> FitCloudImpl -> converters)
 * against the local stand-in of the health cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCloudTest {
    private HealthCloudServerStandIn cloud;

    /**
     * Starts the stand-in on a free port and points the host setting at it; FitCloudImpl reads the
     * setting for each request, so every test gets a server of its own.
     */
    public static HealthCloudServerStandIn startCloud() throws Exception {
        HealthCloudServerStandIn cloud = new HealthCloudServerStandIn(0);
        System.setProperty("cn.dradaria.fitapp.cloud.host", cloud.getUrl());
        return cloud;
    }

    /** Runs one cloud call and waits for its callback; an error fails the test. */
    public static Object call(java.util.function.Consumer<ResultCallback> request) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        request.accept(new ResultCallback() {
            @Override
            public void onError(int code, String message) {
                result.completeExceptionally(new AssertionError("cloud error " + code));
            }

            @Override
            public void onSuccess(Object data) {
                result.complete(data);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Before
    public void startServer() throws Exception {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        cloud = startCloud();
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void pushedRecordsComeBackFromAPullOfTheirDays() throws Exception {
        SysDataManager manager = new SysDataManager();
        HealthDataItem item = new HealthDataItem();
        // 2026-12-14 12:00 local time, in seconds, as the program writes its ids
        long seconds = new java.text.SimpleDateFormat("yyyyMMddHH").parse("2026121412").getTime() / 1000;
        item.setData_id(String.format("%010d", seconds));
        item.setAttack_time(String.format("%010d", seconds));
        item.setContent("{\"step_count\":1234}");
        DataTypeList group = new DataTypeList();
        group.setType(101);
        group.setValue(Collections.singletonList(item));
        call(cb -> manager.sysDataPush(Collections.singletonList(group), cb));

        List<DataTypeList> sameDay = (List<DataTypeList>) call(cb -> manager.sysDataPull("101", "20261214", "20261214", cb));
        assertEquals("{\"step_count\":1234}", sameDay.get(0).getValue().get(0).getContent());
        List<DataTypeList> otherDays = (List<DataTypeList>) call(cb -> manager.sysDataPull("101", "20261215", "20261220", cb));
        assertTrue(otherDays.get(0).getValue().isEmpty());
    }

    @Test
    public void dayReportsAddUpToTheWeekAndYearThatAreAskedFor() throws Exception {
        SysDataManager manager = new SysDataManager();
        call(cb -> manager.reportDailyHealthData(Arrays.asList(day(20261214, 3000), day(20261215, 5000), day(20261101, 700)), cb));

        Object week = call(cb -> manager.getWeekSportData("20261214", cb));
        assertTrue(week instanceof SportWeekData);
        assertEquals(8000, ((SportWeekData) week).getStepCount());
        assertEquals(2, ((SportWeekData) week).getStepCountDetail().size());

        Object year = call(cb -> manager.getYearSportData("2026", cb));
        assertTrue(year instanceof SportYearData);
        assertEquals(8700, ((SportYearData) year).getStepCount());
        assertEquals("202611", ((SportYearData) year).getStepCountDetail().get(0).getKey());
    }

    @Test
    public void theCloudKeepsWhichWatchIsBound() throws Exception {
        call(cb -> DeviceManager.bindDevice(1, cb));
        assertEquals(1, ((BoundDeviceData) call(DeviceManager::getBoundInfo)).getIs_bound());
        call(DeviceManager::unbindDevice);
        assertEquals(0, ((BoundDeviceData) call(DeviceManager::getBoundInfo)).getIs_bound());
    }

    public static SportReportData day(int date, int steps) {
        SportCloudData sport = new SportCloudData();
        sport.setStep_count(steps);
        sport.setCalorie(steps / 20);
        sport.setDistance(steps * 0.7f);
        SportReportData report = new SportReportData();
        report.setDate(date);
        report.setType(SportReportData.DAILY_TYPE);
        report.setSport(sport);
        return report;
    }
}
