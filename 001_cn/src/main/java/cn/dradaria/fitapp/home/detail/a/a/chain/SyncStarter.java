/*
 * Starts the data sync chain: device reads first, then cloud downloads, local daily summaries and
 * finally daily reports sent to the cloud. startIfConnected runs it only when the socket state
 * check passes and the home screen is visible. startChain links the steps with setNext and starts
 * the first one, after which each step starts the next only when it succeeds. A contacts request
 * is sent separately once the chain has been started.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain;

import cn.dradaria.fitapp.home.detail.a.a.chain.cloud.CloudHeartDailyReportStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.cloud.CloudHealthSyncStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.cloud.CloudHeartRateSyncStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.cloud.CloudSleepDailyReportStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.cloud.CloudSleepSyncStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.cloud.CloudSportDailyReportStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.cloud.CloudSportSyncStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.cloud.CloudSportTrackSyncStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.device.DeviceHealthSyncStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.device.DeviceHeartRateSyncStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.device.DeviceSleepSyncStep;
import cn.dradaria.fitapp.home.detail.a.a.chain.device.DeviceSportSyncStep;
import cn.dradaria.fitapp.home.detail.local.data.HeartRateDailySyncHandler;
import cn.dradaria.fitapp.home.detail.local.data.SleepDailySyncHandler;
import cn.dradaria.fitapp.home.detail.local.data.SportDailySyncHandler;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

public class SyncStarter {

    /**
     * When either check fails, this logs and returns without syncing, and nothing is queued for a
     * later retry.
     */
    public static void startIfConnected() {
        // 3 is the connected state
        if (SocketUtils.getState() != 3) {
            LogUtils.info("DataSyncCreator", "unconnected");
            return;
        }
        if (SystemUtils.isHomeActivityVisible()) {
            startChain();
        } else {
            LogUtils.info("DataSyncCreator", "home activity not start!");
        }
    }

    /**
     * setNext returns its argument, so each call in the fluent sequence links onto the step just
     * added and the steps run in the order written. Only the head is kept in a variable because
     * starting it reaches the rest.
     */
    public static void startChain() {
        SyncStep deviceHealthSyncStep = new DeviceHealthSyncStep();
        deviceHealthSyncStep
                //同步手环数据
                .setNext(new DeviceHeartRateSyncStep())
                .setNext(new DeviceSleepSyncStep())
                .setNext(new DeviceSportSyncStep())
                //同步云端数据
                .setNext(new CloudHealthSyncStep())
                .setNext(new CloudHeartRateSyncStep())
                .setNext(new CloudSleepSyncStep())
                .setNext(new CloudSportTrackSyncStep())
                .setNext(new CloudSportSyncStep())
                //对本地数据进行汇总处理
                .setNext(new SportDailySyncHandler())
                .setNext(new HeartRateDailySyncHandler())
                .setNext(new SleepDailySyncHandler())
                //同步报告到云端
                .setNext(new CloudSportDailyReportStep())
                .setNext(new CloudHeartDailyReportStep())
                .setNext(new CloudSleepDailyReportStep());
        deviceHealthSyncStep.start();
        // Sent right after start() returns, without waiting for the chain to succeed or fail.
        SyncManager.getInstance().sendContactsRequest();
    }

}
