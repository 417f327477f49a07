package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.model.business.alarm.AlarmBean;
import cn.dradaria.thememanager.model.business.alarm.AlarmCollection;
import cn.dradaria.thememanager.model.business.contact.ContactBean;
import cn.dradaria.thememanager.model.business.contact.ContactCollection;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.ParamsBuilder;
import cn.dradaria.thememanager.model.data.SystemRingtoneCollection;
import cn.dradaria.thememanager.model.data.UsingRingPathInfo;
import cn.dradaria.thememanager.model.data.TypedDataHolder;
import cn.dradaria.thememanager.ringtone.PlayRingHelper;
import cn.dradaria.thememanager.ringtone.RingMatcher;
import cn.dradaria.thememanager.ringtone.SetRingHelper;
import cn.dradaria.thememanager.ui.activity.SystemRingListActivity;
import cn.dradaria.thememanager.ui.viewinterface.CategoryView;
import cn.dradaria.thememanager.util.RingtoneUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for the "my rings" screen. It builds one mixed list from system and downloaded rings,
 * plays or applies rings, and deletes rings. After a delete it clears alarm and contact ringtones
 * that still point at the deleted files.
 */
public class MyRingCategoryPresenter implements Presenter {

    private static final String TAG = "MyRingPresenterNew";
    private Context context;
    private CategoryView view;
    private List<TypedDataHolder> ringItems;
    private List<LocalRing> systemRings;
    private List<LocalRing> downloadedRings;
    private PlayRingHelper ringPlayer;
    private SetRingHelper ringSetter;
    private RingMatcher usingRingInfo;

    public MyRingCategoryPresenter(Context context, CategoryView view, PlayRingHelper.PlayStateListener playStateListener) {
        this.context = context;
        this.view = view;
        this.ringPlayer = new PlayRingHelper(context);
        this.ringPlayer.setListener(playStateListener);
        this.ringSetter = new SetRingHelper(context);
        this.ringSetter.setCallback(ringOperationListener);
    }

    /**
     * 删除铃声操作, 需要检测用户设置过的闹钟和联系人铃声设置
     *
     * @param deletedRings 删除的铃声列表
     */
    private void resetAlarmRingAfterDelete(List<Object> deletedRings) {
        StringBuffer where = new StringBuffer();
        for (Object item : deletedRings) {
            if (item instanceof LocalRing) {
                LocalRing ringInfo = (LocalRing) item;
                // A ring is only added when the current-ring matcher exists and its secondary
                // check matches. Before queryCurrentUsingRing has answered, nothing is added and
                // no alarm is reset.
                if (usingRingInfo != null && usingRingInfo.matchesSecondary(ringInfo)) {
                    if (where.length() != 0) {
                        where.append(" OR ");
                    }
                    // Example of the WHERE this builds: paths /sdcard/a.mp3 and /sdcard/it's.mp3
                    // give alert = '/sdcard/a.mp3' OR alert = '/sdcard/it''s.mp3'.
                    String ringPath = ringInfo.getRingPath();
                    // 路径中的单引号需转义
                    where.append("alert").append(" = ").append("'")
                            .append(ringPath == null ? null : ringPath.replace("'", "''")).append("'");
                }
            }
        }
        ThemeLog.debug(TAG, "resetAlarmRingAfterDelete where: " + where);
        // With an empty WHERE no query is sent, so no alarm ringtone is touched.
        if (where.length() > 0) {
            AlarmCollection.queryAlarms(where.toString(), "query_alarm_list" + this.toString());
        }
    }

    private void resetContactRingAfterDelete(List<Object> deletedRings) {
        StringBuffer where = new StringBuffer();
        for (Object item : deletedRings) {
            if (item instanceof LocalRing) {
                LocalRing ringInfo = (LocalRing) item;
                // Same as the alarm reset, but contacts are matched through the tertiary check and
                // the custom_ringtone column.
                if (usingRingInfo != null && usingRingInfo.matchesTertiary(ringInfo)) {
                    if (where.length() != 0) {
                        where.append(" OR ");
                    }
                    String ringPath = ringInfo.getRingPath();
                    // 路径中的单引号需转义
                    where.append("custom_ringtone").append(" = ").append("'")
                            .append(ringPath == null ? null : ringPath.replace("'", "''")).append("'");
                }
            }
        }
        ThemeLog.debug(TAG, "resetContactRingAfterDelete where: " + where);
        if (where.length() > 0) {
            ContactCollection.queryContactsWithTag(where.toString(), "query_contact_list" + this.toString());
        }
    }

    private void queryDownloadedRings() {
        ThemeLog.debug(TAG, "queryDownloadedRingList");
        LocalRingCollection.getLocalRingList("queryDownloadedRingList" + this.toString());
    }

    private void querySystemRings() {
        ThemeLog.debug(TAG, "querySystemRingList");
        SystemRingtoneCollection.querySystemRingtoneList("querySystemRingList" +
                this.toString());
    }

    private void updateRingList() {
        // Both queries answer asynchronously. Whichever callback arrives second builds the list.
        // The error callbacks store an empty list so the screen still gets built.
        if (downloadedRings == null || systemRings == null) {
            return;
        }

        // Layout: system header (code 0, count 0), up to three system rings (code 1), downloaded
        // header (code 0, count 1), then the downloaded rings (code 1). If none are downloaded, a
        // single placeholder (code 2, null data) follows the header. Five system rings and none
        // downloaded give six items.
        ringItems = new ArrayList<>();
        ParamsBuilder ringHead = new ParamsBuilder();
        ringHead.setName(context.getResources().getString(R.string.system_ringtone));
        // The system header is enabled only when there are more than two system rings.
        ringHead.setEnabled(systemRings.size() > 2);
        ringHead.setCount(0);
        ringItems.add(new TypedDataHolder(0, ringHead));
        if (!systemRings.isEmpty()) {
            ringItems.add(new TypedDataHolder(1, systemRings.get(0)));
            if (systemRings.size() > 1) {
                ringItems.add(new TypedDataHolder(1, systemRings.get(1)));
                if (systemRings.size() > 2) {
                    ringItems.add(new TypedDataHolder(1, systemRings.get(2)));
                }
            }
        }
        ParamsBuilder downloadedHead = new ParamsBuilder();
        downloadedHead.setName(context.getResources().getString(R.string.downloaded_ringtone));
        downloadedHead.setEnabled(false);
        downloadedHead.setCount(1);
        ringItems.add(new TypedDataHolder(0, downloadedHead));
        if (downloadedRings.isEmpty()) {
            ringItems.add(new TypedDataHolder(2, null));
        } else {
            for (LocalRing ringInfo : downloadedRings) {
                ringItems.add(new TypedDataHolder(1, ringInfo));
            }
        }

        view.showTypedData(ringItems);
        view.hideLoading();
    }

    @Override
    public void register() {
        // Query results arrive through EventBus, so registration must happen before loadRings for
        // them to be received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    // ---------------------------- 对外公开的操作
    // ----------------------//

    /**
     * 首次加载铃声列表
     */
    public void loadRings() {
        querySystemRings();
        queryDownloadedRings();
    }

    /**
     * 查询当前使用中的铃声
     */
    public void queryCurrentUsingRing() {
        LocalRing.getCurrentUsingRing("MyRingPresenter_GET_IS_USING_RING" + this.toString());
    }

    /**
     * 铃声item点击事件, 如果是系统铃声操作项，跳转到系统铃声二级列表 如果是播放，则播放铃声
     *
     * @param position 点击的下标
     */
    public void onItemClick(int position) {
        // position indexes ringItems as built by the last updateRingList.
        TypedDataHolder typedData = ringItems.get(position);
        int type = typedData.getCode();
        if (type == 0) {
            ParamsBuilder ringOpHead = (ParamsBuilder) typedData.getData();
            // Count 0 marks the system header, which opens the full system list. The downloaded
            // header (count 1) does nothing.
            if (ringOpHead.getCount() == 0) {
                SystemRingListActivity.launch(context, systemRings);
            }
        } else if (type == 1) {
            LocalRing ringInfo = (LocalRing) typedData.getData();
            // 点击播放检查文件是不是存在
            if (ringInfo.getRingType() == 2) {
                String ringPath = ringInfo.getRingPath();
                if (TextUtils.isEmpty(ringPath) || !new File(ringPath).exists()) {
                    ThemeLog.error(TAG, "onGridViewItemClick file is not exist!");
                    ToastUtils.showToast(R.string.playing_ring_file_not_exist);
                    // 文件不存在时删除该铃声
                    if (!TextUtils.isEmpty(ringPath) && !new File(ringPath).exists()) {
                        addRingToAlarmQuery(ringInfo);
                    }
                    return;
                }
            }
            ringPlayer.play(ringInfo.getRingPath());
        }
    }

    private SetRingHelper.ApplyCallback ringOperationListener = new SetRingHelper.ApplyCallback() {
        @Override
        public void onApplied() {
            // Re-query so the matcher used by later deletes reflects the ring just applied.
            queryCurrentUsingRing();
        }

        @Override
        public void onResult(int ringType, LocalRing ringInfo) {
            // A result of type 0 passes the ring to the same delete flow as a missing file.
            if (ringType == 0) {
                addRingToAlarmQuery(ringInfo);
            }
        }
    };

    private void addRingToAlarmQuery(LocalRing ringInfo) {
        if (ringInfo == null) {
            return;
        }
        List<Object> deleteRings = new ArrayList<>();
        deleteRings.add(ringInfo);
        // The flag is true when the ring matches the current ring's primary check. Only then are
        // alarm and contact ringtones reset after the delete.
        DeleteManager.getInstance(context).deleteRings(deleteRings, new DeleteCallback(
                usingRingInfo != null && usingRingInfo.matchesPrimary(ringInfo), deleteRings));
    }

    /**
     * 设置铃声
     *
     * @param ringInfo 要设置的铃声
     */
    public void setRing(LocalRing ringInfo) {
        ringSetter.showApplyRingDialog(ringInfo);
    }

    /**
     * 删除铃声
     *
     * @param deleteCurrentRing 是否删除当前铃声
     * @param ringMapSelected   选中的铃声
     */
    public void deleteRings(boolean deleteCurrentRing, ArrayMap<Object, LocalRing> ringMapSelected) {
        if (ringMapSelected == null) {
            ThemeLog.error(TAG, "deleteRing ringMapSelected is null");
            return;
        }
        // Only the map values are deleted; the keys are ignored.
        ArrayList<Object> ringList = new ArrayList<>(ringMapSelected.values());
        DeleteManager.getInstance(context).deleteRings(ringList, new DeleteCallback(deleteCurrentRing, ringList));
    }

    public void releasePlayer() {
        ringPlayer.stopPlaying();
    }

    // ---------------------------- 删除回调
    // ----------------------//
    private class DeleteCallback implements DeleteManager.DeleteListener {

        private boolean deleteFailed;
        private List<Object> ringList;

        /**
         * The first argument decides whether onComplete clears alarm and contact ringtones that
         * reference the deleted rings.
         */
        public DeleteCallback(boolean deleteFailed, List<Object> ringList) {
            this.deleteFailed = deleteFailed;
            this.ringList = ringList;
        }

        @Override
        public void onComplete() {
            // 刷新本地铃声列表
            queryDownloadedRings();
            // 删除铃声操作完成且有选择当前铃声被删除，需将铃声重设为空
            if (deleteFailed) {
                resetAlarmRingAfterDelete(ringList);
                resetContactRingAfterDelete(ringList);
            }
        }

        @Override
        public void onEmpty() {
            ThemeLog.error(TAG, "delete rings error");
        }

        @Override
        public void onProgress(int i, int i1) {
        }
    }

    // ---------------------------- 数据回调
    // ----------------------//
    @Subscriber(tag = "MyRingPresenter_GET_IS_USING_RING", mode = ThreadMode.MAIN, singlePost = true)
    public void onGetUsingRingPath(UsingRingPathInfo ringPaths) {
        if (ringPaths != null) {
            // A null payload keeps the previous matcher.
            this.usingRingInfo = new RingMatcher(ringPaths);
            view.setRingMatcher(this.usingRingInfo);
        }
    }

    /**
     * 获取闹钟错误
     */
    @Subscriber(tag = "query_alarm_list", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryAlarmListError(int code) {
        ThemeLog.error(TAG, "onQueryAlarmListError code is " + code);
    }

    /**
     * 获取闹钟成功
     */
    @Subscriber(tag = "query_alarm_list", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryAlarmListSuccess(AlarmCollection alarmCollection) {
        List<AlarmBean> alarmBeanList = alarmCollection.getAlarmList();
        if (alarmBeanList != null) {
            ThemeLog.debug(TAG,
                    "onQueryAlarmListSuccess alarmBeanList size is " + alarmBeanList.size
                            ());
            for (AlarmBean alarmBean : alarmBeanList) {
                // A null path clears the ringtone of each alarm found by the WHERE query.
                RingtoneUtil.setAlarmRingByPath(context, alarmBean.getId(), null, false);
            }
        } else {
            ThemeLog.error(TAG, "onQueryAlarmListSuccess alarmBeanList is null");
        }
    }

    /**
     * 获取联系人错误
     */
    @Subscriber(tag = "query_contact_list", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryContactListError(int code) {
        ThemeLog.error(TAG, "onQueryContactListError code is " + code);
    }

    /**
     * 获取联系人成功
     */
    @Subscriber(tag = "query_contact_list", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryContactListSuccess(ContactCollection contactCollection) {
        List<ContactBean> contactBeanList = contactCollection.getContacts();
        if (contactBeanList != null) {
            ThemeLog.debug(TAG, "onQueryContactListSuccess contactBeanList size is " +
                    contactBeanList.size());
            for (ContactBean contactBean : contactBeanList) {
                // A null path clears the custom ringtone of each contact found.
                RingtoneUtil.setContactRingByPath(context, contactBean.getId(), null, false);
            }
        } else {
            ThemeLog.error(TAG,
                    "onQueryContactListSuccess alarmBeanList is null");
        }
    }

    /**
     * 查询本地铃声失败的回调
     */
    @Subscriber(tag = "queryDownloadedRingList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryDownloadedRingListError(ResultCode errorCode) {
        ThemeLog.error(TAG, "onQueryDownloadedRingListError errorCode: " + errorCode);
        // An empty list lets the downloaded section show its placeholder instead of blocking the
        // screen.
        downloadedRings = new ArrayList<>();
        updateRingList();
    }

    /**
     * 查询本地铃声成功的回调
     */
    @Subscriber(tag = "queryDownloadedRingList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryDownloadedRingListSuccess(LocalRingCollection rings) {
        ThemeLog.debug(TAG, "onQueryDownloadedRingListSuccess");
        downloadedRings = new ArrayList<>();
        if (rings != null && rings.getDataCollection() != null) {
            downloadedRings.addAll(rings.getDataCollection());
            // Sorting uses LocalRing's natural ordering.
            Collections.sort(downloadedRings);
            // 保存本地铃声
            view.showLocalRings(downloadedRings);
        }
        updateRingList();
    }

    /**
     * 获取系统铃声失败的回调
     */
    @Subscriber(tag = "querySystemRingList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQuerySystemRingListError(ResultCode errorCode) {
        ThemeLog.error(TAG, "onQuerySystemRingListError errorCode: " + errorCode);
        systemRings = new ArrayList<>();
        updateRingList();
    }

    /**
     * 获取系统铃声成功的回调
     */
    @Subscriber(tag = "querySystemRingList", mode = ThreadMode.MAIN, singlePost = true)
    public void onQuerySystemRingListSuccess(List<LocalRing> rings) {
        ThemeLog.debug(TAG, "onQuerySystemRingListSuccess");
        systemRings = new ArrayList<>();
        systemRings.addAll(rings);
        updateRingList();
    }
}
