/*
 * Base activity for the photo-dial screens that gates every watch operation on a repeating device
 * check. Listing, applying, fetching, adding and deleting photo dials each call pollDeviceState
 * first. That method polls on a Timer thread every two seconds until the watch socket is connected
 * or an error is found, and only then calls the view model. Results are reconciled with
 * PhotoDialManager's local list and returned through the small callback interfaces declared at the
 * bottom. The poll fields are shared with the lifecycle: onResume registers the subclass's sync
 * key, and onDestroy cancels the latest poll timer and unregisters the key.
 */
package cn.dradaria.fitapp.photoalbumdial;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;

import cn.dradaria.fitapp.Analytics;
import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.cloud.config.CloudPrefsConfig;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.home.detail.data.callback.PhotoDialStoreCallbacks;
import cn.dradaria.fitapp.home.store.model.HomeResourceStoreViewModel;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.PreferenceUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.utils.WatchConnectionManager;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.pack.DialInfo;
import cn.dradaria.fitapp.wifidirect.pack.FailedDialInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply getSyncKey and call the protected operations after onCreate, because every
 * onReady branch uses viewModel.
 */
public abstract class PhotoDialBaseActivity extends FragmentActivity {

    /**
     * Set in onCreate; calling any operation before that fails when the poll reaches onReady.
     */
    protected HomeResourceStoreViewModel viewModel;

    /**
     * Rewritten on every poll tick from the timer thread, so it only reflects the most recent
     * check.
     */
    protected boolean bluetoothOn = false;

    /**
     * Rewritten on every poll tick from the timer thread; when false, the tick also asks
     * WatchConnectionManager to connect.
     */
    protected boolean watchConnected = false;

    /**
     * Built lazily by showErrorDialog and reset to null by its button. While a dialog exists,
     * later calls show it again with its first message rather than building a new one.
     */
    protected CenterDialog errorDialog = null;

    /**
     * Reset to 5 by each poll and decremented only on ticks where the watch and Bluetooth are up
     * but the socket is not connected. Because the check is retryCount-- == 0, values 5 through 1
     * pass and the sixth such tick fails, about ten seconds after the first one at the 2000 ms
     * period.
     */
    protected int retryCount = 5;

    /**
     * Each pollDeviceState call overwrites this, so onDestroy cancels only the most recently
     * started poll.
     */
    protected Timer pollTimer = null;

    /**
     * Returns the stored bonded watch address; an empty result means no address was stored, and
     * connectBondedDevice then shows the connect notice instead.
     */
    public static String getBondedDeviceAddress() {
        return PreferenceUtils.getString("nubia_bonded_device_addr", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(Color.BLACK);
        viewModel = ViewModelFactory.getViewModel(this, HomeResourceStoreViewModel.class);
    }

    /**
     * Lazily built by showConnectDialog and kept while showing, so repeated ticks do not stack
     * dialogs.
     */
    private CenterDialog connectDialog = null;

    /**
     * Builds the dialog only once and rebuilds it after the button clears the field. The
     * isFinishing check comes after building, so nothing is shown on an activity that is closing.
     */
    private void showConnectDialog() {
        if (connectDialog == null) {
            CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.setMessage(getString(R.string.importing_picture_connect_to_watch_notice));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                        connectDialog = null;
                    }
                });
            connectDialog = builder.create();
            connectDialog.setGravity(Gravity.BOTTOM);
            connectDialog.setContentLayout(R.layout.alert_center_dialog_layout);
            connectDialog.setCanceledOnTouchOutside(false);
        }
        if (isFinishing()) {
            return;
        }
        if (!connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    /**
     * Runs from the poll's timer thread whenever the watch is connected but the socket is not. It
     * asks SyncManager to connect to the stored device, or routes the connect notice through
     * FitAppApplication.post instead of showing it from the timer thread.
     */
    private void connectBondedDevice() {
        String device = getBondedDeviceAddress();
        if (!StringUtil.isNullOrEmpty(device)) {
            BluetoothDevice bondedDevice = WatchConnectionManager
                .getInstance().getBluetoothAdapter().getRemoteDevice(device);
            if (bondedDevice != null) {
                SyncManager.getInstance().connect(bondedDevice, "share");
            }
        } else {
            FitAppApplication.post(() -> {
                showConnectDialog();
            });
        }
    }

    /**
     * rs is a string resource id. -1 skips building, so with no existing dialog nothing is shown;
     * with an existing dialog, that dialog is shown again.
     */
    protected void showErrorDialog(int rs) {
        if (errorDialog == null && rs != -1) {
            CenterDialog.Builder builder = new CenterDialog.Builder(this, R.style.Theme_Nubia_Dialog);
            builder.setMessage(getString(rs));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.iknow), R.color.color_white_100, () -> {
                    errorDialog.dismiss();
                    errorDialog = null;
                });
            errorDialog = builder.create();
            errorDialog.setGravity(Gravity.BOTTOM);
            errorDialog.setContentLayout(R.layout.alert_center_dialog_layout);
            errorDialog.setCanceledOnTouchOutside(false);
        }
        if (isFinishing()) {
            return;
        }
        if (errorDialog != null && !errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    /**
     * The login check runs synchronously on the caller's thread and reports R.string.login_first
     * at once. Otherwise a Timer starts with no delay and a 2000 ms period, and each tick runs the
     * checks in order. The hotspot and airplane checks come first and fail fast, and every failure
     * path cancels the timer before reporting. As a result, at most one of onReady or onError is
     * delivered per poll.
     */
    protected void pollDeviceState(final ActionCallback callback) {

        if (!CloudPrefsConfig.isLoggedIn()) {
            // not login
            callback.onError(R.string.login_first);
            return;
        }
        retryCount = 5;
        final Timer timer = new Timer();
        pollTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (MediaPathUtils.isHotspotEnabled(PhotoDialBaseActivity.this)) {
                    timer.cancel();
                    callback.onError(R.string.turn_off_hotspot);
                    return;
                }
                if (SystemUtils.isAirplaneModeOn(PhotoDialBaseActivity.this)) {
                    timer.cancel();
                    callback.onError(R.string.turn_on_bluetooth_wlan);
                    return;
                }
                // connectWatch is only a request; the tick continues, and the next tick reads the
                // connection state again.
                watchConnected = WatchConnectionManager.getInstance().isWatchConnected();
                if (!watchConnected) {
                    WatchConnectionManager.getInstance().connectWatch();
                }
                // Bluetooth off is fatal only when Wi-Fi is also off. With Bluetooth off and Wi-Fi
                // on, neither the ready branch nor the timeout branch below is reached, so the
                // timer keeps ticking until it is cancelled elsewhere.
                bluetoothOn = BluetoothHelper.getInstance().isEnabled();
                if (!bluetoothOn) {
                    if (!SystemUtils.isWifiEnabled(PhotoDialBaseActivity.this)) {
                        timer.cancel();
                        callback.onError(R.string.turn_on_bluetooth_wlan);
                        return;
                    }
                }
                // A socket reconnect is requested on every tick while the watch is connected and
                // the socket is not, whether or not Bluetooth is on.
                if ((watchConnected && SocketUtils.getState() != SocketUtils.SocketState.STATE_CONNECTED.code())) {
                    connectBondedDevice();
                }
                // Ready requires all three at once: the watch is connected, Bluetooth is on, and
                // the socket state equals STATE_CONNECTED.
                if (watchConnected && bluetoothOn ) {
                    if (SocketUtils.getState() == SocketUtils.SocketState.STATE_CONNECTED.code()) {
                        timer.cancel();
                        callback.onReady();
                        return;
                    }
                    if (retryCount-- == 0) {
                        // connection time out
                        timer.cancel();
                        callback.onError(R.string.turn_on_wearable_phone_bluetooth);
                    }
                }
            }
        }, 0, 2000);
    }

    /**
     * After the poll is ready, this reads the watch's dial list and keeps only names starting with
     * the photo-dial prefix. Matches already known to PhotoDialManager are marked on-watch and
     * returned as appHave; unknown ones are returned by name as appNotHave. Local dials absent
     * from the watch are then dropped. onError is posted, while onListLoaded runs on whatever
     * thread the view model calls back on.
     */
    protected void loadPhotoDialList(final PhotoDialListCallback callback) {
        pollDeviceState(new ActionCallback() {
            @Override
            public void onReady() {
                viewModel.getPhotoDialList((PhotoDialStoreCallbacks.ApplyListener) list -> {
                    ArrayList<PhotoDial> appHave = new ArrayList<>();
                    ArrayList<String> mAppNotHave = new ArrayList<>();
                    int maxCount = PhotoDialManager.getInstance().getMaxCount();
                    Log.d("PhotoDialDetailActivity", "getPhotoDialList maxCount = " + maxCount);
                    for (DialInfo info : list) {
                        Log.d("PhotoDialDetailActivity", "getPhotoDialList info = " + info.getDialName());
                        /*判断是否是photoDial*/
                        if (info.getDialName().startsWith(PhotoDialManager.PHOTO_DIAL_PREFIX)) {
                            // The text after the prefix must be an integer, or parseInt throws.
                            // For example, with maxCount 5 and a name made of the prefix followed
                            // by 7, the split yields "7", and since 5 <= 7, maxCount becomes 7. An
                            // equal value just reassigns the same number.
                            if (maxCount <= Integer.parseInt(info.getDialName().split(PhotoDialManager.PHOTO_DIAL_PREFIX)[1])) {
                                Log.d("PhotoDialDetailActivity", "Update maxCount = " + info.getDialName().split(PhotoDialManager.PHOTO_DIAL_PREFIX)[1]);
                                maxCount = Integer.parseInt(info.getDialName().split(PhotoDialManager.PHOTO_DIAL_PREFIX)[1]);
                            }

                            PhotoDial dial = PhotoDialManager.getInstance().findByDialName(info.getDialName());
                            if (dial != null) {
                                dial.setOnWatch(true);
                                appHave.add(dial);
                            } else {
                                mAppNotHave.add(info.getDialName());
                            }
                        }
                    }

                    /*从本地列表中去除手表上没有的表盘*/
                    ArrayList<PhotoDial> localList = PhotoDialManager.getInstance().getPhotoDials();
                    Log.d("PhotoDialDetailActivity", "mList remove before " + localList.size() + "  AppHave " + appHave.size());
                    // removeAll matches on PhotoDial.equals, so whatever remains is every local
                    // dial without a match among the dials found on the watch.
                    localList.removeAll(appHave);
                    Log.d("PhotoDialDetailActivity", "mList remove after" + localList.size());
                    // Each leftover local dial is removed from the manager, so after loading, the
                    // local list holds only dials confirmed on the watch.
                    for (PhotoDial dial:localList) {
                        PhotoDialManager.getInstance().remove(dial);
                    }
                    Log.d("PhotoDialDetailActivity", " AppHave " + appHave.size() + " AppNotHave  " + mAppNotHave.size());
                    // The highest suffix seen is stored before the callback, so later numbering
                    // can start above any dial already on the watch.
                    PhotoDialManager.getInstance().setMaxCount(maxCount);
                    callback.onListLoaded(appHave, mAppNotHave);
                });
            }

            @Override
            public void onError(int rs) {
                FitAppApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(rs);
                    }
                });
            }
        });
    }

    /**
     * A negative status posts a toast from PhotoDialErrorMessages and then onError(-1); any other
     * status posts the success toast. onApplied is still called directly with the raw status in
     * both cases, so a failure produces both onApplied and a posted onError.
     */
    protected void applyPhotoDial(final String id, final ApplyCallback callback) {
        pollDeviceState(new ActionCallback() {
            @Override
            public void onReady() {
                Log.d("PhotoDialDetailActivity", "Id  " + id);
                viewModel.applyPhotoDial(id, status ->  {
                    Log.d("PhotoDialDetailActivity", "applyPhotoDial OnSuccseed " + status);
                    if (status < 0) {
                        FitAppApplication.post(() -> {
                            SystemUtils.showToast(PhotoDialErrorMessages.getErrorMessage(status));
                            callback.onError(-1);
                        });
                    } else {
                        FitAppApplication.post(() -> {
                            SystemUtils.showToast(getString(R.string.apply_success));
                        });
                    }
                    callback.onApplied(status);
                });
            }

            @Override
            public void onError(int rs) {
                FitAppApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(rs);
                    }
                });
            }
        });
    }

    /**
     * For each returned DialInfo this builds a PhotoDial marked on-watch, using a thumbnail URL
     * from BitmapUtils. It adds the dial to PhotoDialManager and collects it for
     * onPhotoDialsLoaded, which is called directly on the view model's callback thread.
     */
    protected void fetchWatchPhotoDials(ArrayList<String> ids, PhotoDialCallback listener) {
        Log.d("xyz", "OnSuccseed getWatchPhotoDial 0");
        pollDeviceState(new ActionCallback() {
            @Override
            public void onReady() {
                viewModel.getWatchPhotoDials(ids,(PhotoDialStoreCallbacks.FetchListener) list -> {
                    PhotoDialManager.getInstance().getMaxCount();
                    ArrayList<PhotoDial> successList = new ArrayList<>();
                    for (DialInfo info : list) {
                        String id = info.getDialName();
                        String name = info.getName();
                        String thumdUrl = BitmapUtils.getThumbUrl(info.getDialName(), info.getName());
                        // getSessionId is cast to int, so a value outside the int range keeps only
                        // its low 32 bits.
                        int sessionId = (int) info.getSessionId();
                        PhotoDial dial = new PhotoDial(id, name, thumdUrl, sessionId, true, null, null);
                        PhotoDialManager.getInstance().add(dial);
                        successList.add(dial);
                    }

                    Log.d("SyncWatchPhotoDial", " getWatchPhotoDial OnSuccseed() callback " + list.size() + "  successList " + successList.size());
                    listener.onPhotoDialsLoaded(successList);
                });
            }

            @Override
            public void onError(int rs) {
                FitAppApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SyncWatchPhotoDial", " getWatchPhotoDial onError()  ");
                        listener.onError(rs);
                    }
                });
            }
        });
    }

    /**
     * Key passed to Analytics.register in onResume and to unregister in onDestroy; it should stay
     * the same across those calls so both refer to one registration.
     */
    protected abstract String getSyncKey();

    protected void registerDialSync() {
        Analytics.getInstance().register(getSyncKey());
    }

    /**
     * sessionIdOut is read once when the call is made, before polling, so every DialInfo in this
     * batch carries that value even if the poll takes several ticks. Unlike the other operations,
     * errors here call the listener directly rather than posting.
     */
    protected void addPhotoDials(ArrayList<PhotoDial> addList, PhotoDialCallback listener) {
        final ArrayList<DialInfo> infos = new ArrayList<>();
        final long sessionIdOut = WifiDirectManager.getSessionIdOut();
        pollDeviceState(new ActionCallback() {
            @Override
            public void onError(int rs) {
                listener.onError(rs);
            }

            @Override
            public void onReady() {
                ArrayList<PhotoDial> successList = new ArrayList<>();
                for (PhotoDial photodial:addList) {
                    File file = BitmapUtils.getDialFile(photodial.getDialName());
                    // A missing file reports onError(-1) for that dial and skips it; the remaining
                    // dials are still sent. For example, if two dials are given and one file is
                    // missing, infos holds one entry, and the single-dial branch below applies.
                    if (file == null) {
                        listener.onError(-1);
                        continue;
                    }
                    DialInfo dialInfo = new DialInfo(sessionIdOut, Pack.Action.ADD_DIAL_BEGIN, file.getName(),
                        file.getPath(), file.toURI().toString(), file.length(), "null ", photodial.getDialName());
                    infos.add(dialInfo);
                    Log.d("PhotoDialDetailActivity", "addList.size()  " + addList.size() + "  infoList.size()  " + infos.size());
                }
                viewModel.addPhotoDials(infos, (PhotoDialStoreCallbacks.AddListener) (list, failedList) -> {
                    Log.d("PhotoDialDetailActivity", "addPhotoDial OnSuccseed " + list.size());
                    // In the single-dial case, each failure reason gets its own posted toast and
                    // onError(-1). With several dials and none added, one summary toast shows 0
                    // and the failed count. With partial success, only the successes are mapped
                    // back to local dials and reported; failures are only logged.
                    if (infos.size() == 1 && list.size() == 0) {
                        for (FailedDialInfo info : failedList) {
                            Log.d("PhotoDialDetailActivity", "addWatchDial infoserror " + info.getReason());
                            FitAppApplication.post(() -> {
                                SystemUtils.showToast(PhotoDialErrorMessages.getAddErrorMessage(info.getReason()));
                                listener.onError(-1);
                            });
                        }
                    } else {
                        if (list.size() == 0) {
                            FitAppApplication.post(() -> {
                                SystemUtils.showToast(getString(R.string.add_success, list.size(), failedList.size()));
                                listener.onError(-1);
                            });
                        } else {
                            for (DialInfo info:list) {
                                // A dial the watch accepted but the manager does not know is
                                // logged and left out of successList.
                                PhotoDial dial = PhotoDialManager.getInstance().findByDialName(info.getDialName());
                                if (dial != null) {
                                    dial.setOnWatch(true);
                                    successList.add(dial);
                                    Log.d("PhotoDialDetailActivity", "add success " + dial.getName());
                                } else {
                                    Log.d("PhotoDialDetailActivity", "PhotoDial == null callback info = " + info.getDialName());
                                }
                            }
                            for (FailedDialInfo info : failedList) {
                                Log.d("PhotoDialDetailActivity", "addWatchDial infoserror " + info.getReason());
                            }
                            listener.onPhotoDialsLoaded(successList);
                        }
                    }
                });
            }
        });
    }

    protected void unregisterDialSync() {
        Analytics.getInstance().unregister(getSyncKey());
    }

    /**
     * Dial names are collected inside onReady, after the device is ready. Result handling mirrors
     * addPhotoDials: a single-dial failure toasts each reason; several dials with no successes
     * toast a summary; otherwise the successes are reported.
     */
    protected void deletePhotoDials(final ArrayList<PhotoDial> deleteList, PhotoDialCallback listener) {
        final ArrayList<String> dialName = new ArrayList<>();
        pollDeviceState(new ActionCallback() {
            @Override
            public void onReady() {
                for (PhotoDial dial:deleteList) {
                    dialName.add(dial.getDialName());
                }
                viewModel.deletePhotoDials(dialName, (PhotoDialStoreCallbacks.DeleteListener) (list, failedList) -> {
                    ArrayList<PhotoDial> successList = new ArrayList<>();
                    if (dialName.size() == 1 && list.size() == 0) {
                        for (FailedDialInfo info : failedList) {
                            Log.d("PhotoDialDetailActivity", "infos infos " + info.getReason());
                            FitAppApplication.post(() -> {
                                SystemUtils.showToast(PhotoDialErrorMessages.getErrorMessage(info.getReason()));
                                listener.onError(-1);
                            });
                        }
                    } else {
                        if (list.size() == 0) {
                            FitAppApplication.post(() -> {
                                SystemUtils.showToast(getString(R.string.delete_success, list.size(), failedList.size()));
                                listener.onError(-1);
                            });

                        } else {
                            Log.d("PhotoDialDetailActivity", "deletePhotoDial callback" + list.size());
                            for (DialInfo info:list) {
                                // Names known locally are removed from the manager and returned.
                                // Unknown names only have their dial file deleted through
                                // BitmapUtils, so the file is cleaned up even without a local
                                // entry.
                                PhotoDial dial = PhotoDialManager.getInstance().findByDialName(info.getDialName());
                                if (dial != null) {
                                    Log.d("PhotoDialDetailActivity",  "deletePhotoDial " + info.getDialName() + " --- ");
                                    successList.add(dial);
                                    PhotoDialManager.getInstance().remove(dial);
                                } else {
                                    BitmapUtils.deleteDialFile(info.getDialName());
                                    Log.d("PhotoDialDetailActivity", "delete PhotoDial not have" + (dial == null));
                                }
                            }
                            // The success toast is posted, while onPhotoDialsLoaded runs directly
                            // on the view model's callback thread.
                            FitAppApplication.post(() -> {
                                SystemUtils.showToast(getString(R.string.delete_success_1));
                            });
                            listener.onPhotoDialsLoaded(successList);
                        }
                    }
                });
            }

            @Override
            public void onError(int rs) {
                FitAppApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(rs);
                    }
                });
            }
        });
    }

    /**
     * Cancelling pollTimer stops further ticks, so no callback from the latest poll reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        unregisterDialSync();
    }

    /**
     * Registration happens on every resume, while unregistering happens only in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerDialSync();
    }

    //用于处理相关业务的一些方法
    protected interface ActionCallback {
        /**
         * onReady runs on the Timer thread. onError runs on the Timer thread too, except for the
         * login failure, which runs on the thread that started the poll.
         */
        void onReady();
        void onError(int error);
    }

    /**
     * error is either a string resource id passed through from the poll, or -1 after the operation
     * has already shown a toast or found a missing dial file.
     */
    protected interface PhotoDialCallback {
        void onError(int error);
        void onPhotoDialsLoaded(ArrayList<PhotoDial> list);
    }

    /**
     * onApplied receives the raw status from the view model, including negative values that also
     * trigger onError.
     */
    protected interface ApplyCallback {
        void onError(int error);
        void onApplied(int status);
    }

    /**
     * appHave holds local dials confirmed on the watch; appNotHave holds prefixed watch dial names
     * with no local entry.
     */
    protected interface PhotoDialListCallback {
        void onError(int error);
        void onListLoaded(ArrayList<PhotoDial> appHave,ArrayList<String> appNotHave);
    }



}
