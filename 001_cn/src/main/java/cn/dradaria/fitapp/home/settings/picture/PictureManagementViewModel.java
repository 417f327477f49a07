/*
 * Holds the picture-management screen state and passes watch Wi-Fi and picture-transfer requests
 * on to StateRepository. Most requests hand the repository a LiveData to fill later: loadPictures
 * uses scanResult, checkWifiAvailable uses wifiAvailable, openWifi uses wifiOpenResult and
 * loadDeviceVersion uses deviceVersion. Screens observe these through the getters. The observable
 * fields scanState, title, isBusy and pictureCount serve data binding. The constructor calls start
 * to reset the selection state; onCleared calls startDeviceSync unless the export state reports a
 * connection.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;

import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.settings.FragmentTab;
import cn.dradaria.fitapp.home.settings.Refreshable;
import cn.dradaria.fitapp.utils.MusicLiveData;
import cn.dradaria.fitapp.utils.SingleLiveEvent;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片管理视图模型
 */
public class PictureManagementViewModel extends AndroidViewModel {
    /**
     * 图片视频Application
     */
    private final Application application;
    /**
     * 状态存储库
     */
    private StateRepository repository;
    /**
     * 当前路径
     */
    private final MutableLiveData<String> deviceVersion = new MutableLiveData<>();
    /**
     * 映射为true 如果允许多个选择
     */
    private final MusicLiveData<Boolean> multiSelect = new MusicLiveData<>();

    public enum SelectionMode {
        /**
         * index() returns 0, 1 and 2 in declaration order.
         */
        SELECT(0), SELECT_ALL(1), UNSELECT_ALL(2);
        private final int index;

        SelectionMode(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    /**
     * 修改SelectionMode的枚举
     */
    private final MusicLiveData<SelectionMode> selectionMode = new MusicLiveData<>();
    /**
     * 加载图片
     */
    private final SingleLiveEvent<ArrayList<SportRecord>> localPictures =
            new SingleLiveEvent<>();
    /**
     * 运动记录组
     */
    private final SingleLiveEvent<ArrayList<SportRecord>> pictureGroups =
            new SingleLiveEvent<>();
    /**
     * 视频和操作选择
     */
    private final SingleLiveEvent<FragmentTab> resultLiveData = new SingleLiveEvent<>();
    /**
     * 根据分组获取视屏对象集合
     */
    private final SingleLiveEvent<ArrayList<VideoInfo>> videoList = new SingleLiveEvent<>();
    /**
     * 刷新事件
     */
    private final SingleLiveEvent<Void> refreshTrigger = new SingleLiveEvent<>();
    /**
     * 分组列表
     */
    private final SingleLiveEvent<ArrayList<PictureItem>> groupList =
            new SingleLiveEvent<>();
    /**
     * 扫描的结果影音信息组
     */
    private final SingleLiveEvent<ArrayList<VideoInfo>> scanResult =
            new SingleLiveEvent<>();
    /**
     * 分享事件
     */
    private final SingleLiveEvent<Refreshable> shareEvent =
            new SingleLiveEvent<>();
    /**
     * 手环Wifi是否打开
     */
    private final SingleLiveEvent<Boolean> wifiOpenResult = new SingleLiveEvent<>();
    /**
     * 手环Wifi是否可用
     */
    private final SingleLiveEvent<Boolean> wifiAvailable = new SingleLiveEvent<>();
    /**
     * 手环Wifi是否连接
     */
    private final SingleLiveEvent<Boolean> wifiDisconnected = new SingleLiveEvent<>();
    /**
     * 是否扫描
     */
    private final SingleLiveEvent<Boolean> scanningFlag = new SingleLiveEvent<>();
    /**
     * 扫描状态
     */
    public final ObservableField<ScanState> scanState = new ObservableField<>();
    /**
     * 标题
     */
    public final ObservableField<String> title = new ObservableField<>();
    /**
     * 是否繁忙
     */
    public final ObservableBoolean isBusy = new ObservableBoolean();
    /**
     * 计数
     */
    public final ObservableInt pictureCount = new ObservableInt();

    /**
     * scanState holds null until a scan sets one of these two values.
     */
    public enum ScanState {
        /***
         * 扫描
         */
        SCANNING,
        /**
         * 没有发现图片
         */
        NOT_FOUND_PICTURE
    }

    /**
     * PictureManagementViewModel构造
     */
    public PictureManagementViewModel(Application application, StateRepository repository) {
        super(application);
        this.application = application;
        this.repository = repository;
        // start runs at construction, so multiSelect and selectionMode hold values before any
        // observer attaches.
        start();
    }

    /**
     * 加载图片
     */
    public void loadPictures(int length) {
        // The state is set first and the old result is cleared before the repository is asked, so
        // observers see null and then the new list; the scan fragment skips the null.
        scanState.set(ScanState.SCANNING);
        scanResult.setValue(null);
        repository.loadVideoList(length, scanResult);
    }

    /**
     * 更新分离组对象
     */
    public void updateGroups(List<SportRecord> pictureItemList) {

    }

    /**
     * 检测手环Wifi是否可用
     */
    public void checkWifiAvailable() {
        // The repository posts its answer into wifiAvailable, which the scan fragment observes to
        // choose between loading and openWifi.
        repository.queryWifiState(wifiAvailable);
    }

    /**
     * 设置SelectionMode
     */
    public void setSelectionMode(SelectionMode mode) {
        selectionMode.setValue(mode);
    }

    /**
     * 分享文件
     */
    public void shareFiles(ArrayList<String> files) {
        repository.importPicturesAndVideos(files);
    }

    /**
     * 开启手环Wifi
     */
    public void openWifi() {
        // This always asks to enable, never to disable; the outcome arrives in wifiOpenResult.
        repository.setWifiEnabled(true, wifiOpenResult);
    }

    /**
     * 发送视频
     */
    public void sendVideos(List<VideoInfo> videos) {
        repository.syncPicturesAndVideos(videos);
    }

    /**
     * 设置多选
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect.setValue(multiSelect);
    }

    /**
     * 获取手机传输状态
     */
    public StateRepository.PictureImportState getTransferState() {
        return repository.getPictureImportState();
    }

    /**
     * 连接状态设置
     */
    public StateRepository.PictureExportState getExportState() {
        return repository.getPictureExportState();
    }

    /**
     * 获取加载状态
     */
    public StateRepository.LoadState getSocketState() {
        return repository.getLoadState();
    }

    /**
     * The scan fragment sets this when a scan returns at least one item, and other screens read
     * the list from it.
     */
    SingleLiveEvent<ArrayList<VideoInfo>> getVideoLiveData() {
        return videoList;
    }

    /**
     * 获取分组结果
     */
    SingleLiveEvent<ArrayList<SportRecord>> getGroupLiveData() {
        return pictureGroups;
    }

    /**
     * 获取本地图片结果
     */
    SingleLiveEvent<ArrayList<SportRecord>> getLocalPictureLiveData() {
        return localPictures;
    }

    /**
     * 获取分享结果
     */
    SingleLiveEvent<FragmentTab> getShareResultLiveData() {
        return resultLiveData;
    }

    /**
     * 获取图片扫描结果
     */
    SingleLiveEvent<ArrayList<VideoInfo>> getScanResultLiveData() {
        return scanResult;
    }

    /**
     * 获取分享回调
     */
    SingleLiveEvent<Refreshable> getShareCallbackLiveData() {
        return shareEvent;
    }

    /**
     * 开启手环Wifi
     */
    SingleLiveEvent<Boolean> getWifiOpenLiveData() {
        return wifiOpenResult;
    }

    /**
     * 检查手环Wifi
     */
    SingleLiveEvent<Boolean> getWifiAvailableLiveData() {
        return wifiAvailable;
    }

    /**
     * 获取Socket状态
     */
    public MusicLiveData<SocketState> getSocketStateLiveData() {
        // This is not stored here; each call returns whatever LiveData the repository gives for
        // the Wi-Fi Direct socket state.
        return repository.getWifiDirectState();
    }


    @Override
    protected void onCleared() {
        //是否保持链接
        if (!isWifiConnected()) {
            // When isWifiConnected reports false, which includes a missing or null value,
            // disconnect hands off to repository.startDeviceSync before the model goes away.
            disconnect();
        }
        super.onCleared();
    }

    public SingleLiveEvent<Boolean> getScanningLiveData() {
        return scanningFlag;
    }

    public SingleLiveEvent<Void> getRefreshLiveData() {
        return refreshTrigger;
    }

    public MusicLiveData<Boolean> getMultiSelectLiveData() {
        return multiSelect;
    }

    public MusicLiveData<SelectionMode> getSelectionModeLiveData() {
        return selectionMode;
    }

    /**
     * 初始化多选状态和选择模式
     */
    public void start() {
        // Sets multi-select off and the selection mode to single SELECT.
        multiSelect.setValue(false);
        selectionMode.setValue(SelectionMode.SELECT);
    }

    /**
     * wifi状态
     */
    public boolean isConnected() {
        // Reports the repository's Wi-Fi Direct link, which startScan uses to decide whether to
        // load at once.
        return repository.isWifiDirectConnected();
    }

    public void loadDeviceVersion() {
        repository.loadDeviceVersion(deviceVersion);
    }

    public MutableLiveData<String> getDeviceVersionLiveData() {
        return deviceVersion;
    }

    boolean isWifiConnected() {
        MediatorLiveData<Boolean> h = repository.getPictureExportState().getConnectedLiveData();
        // A missing LiveData or a null value both count as not connected; only a stored TRUE
        // returns true.
        if (h != null && h.getValue() != null) {
            return h.getValue().booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Sharing is reported as the repository's device-busy flag.
     */
    public boolean isSharing() {
        return repository.isDeviceBusy();
    }

    /**
     * Calls the repository's startDeviceSync; onCleared calls this only when not connected.
     */
    void disconnect() {
        repository.startDeviceSync();
    }
}
