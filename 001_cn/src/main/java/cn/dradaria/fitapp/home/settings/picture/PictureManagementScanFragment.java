/*
 * Scans the watch for pictures and videos and spins an indicator while the scan runs.
 * onViewCreated calls startScan, which starts the animation and then either loads straight away
 * when the Wi-Fi Direct link is up, or, when phone Wi-Fi is on and the hotspot is off, asks the
 * view model whether the watch Wi-Fi is available. Answers come back through the LiveData
 * observers registered in onCreateView. An available watch leads to scanIfWifiReady; an
 * unavailable one leads to openWifi, and a failed open shows the channel dialog. Socket failures
 * and connection-state changes set the not-found state. The three dialogs are built on first use,
 * cached in fields and set back to null when dismissed.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.widget.CommonAlertDialog;
import cn.dradaria.fitapp.databinding.PictureScanBinding;
import cn.dradaria.fitapp.home.ConnectionViewModel;
import cn.dradaria.fitapp.utils.BluetoothHelper;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;
import cn.dradaria.fitapp.wifidirect.connection.MediaPathUtils;
import cn.dradaria.fitapp.wifidirect.connection.SocketState;

/**
 * 图片视频扫描
 */
public class PictureManagementScanFragment extends Fragment {
    /**
     * Tag passed to LogUtils for every log line from this fragment.
     */
    private final String logTag = "PictureManagementScanFragment";
    /**
     * 旋转动画
     */
    private Animation rotateAnimation = null;
    /**
     * 开启手机Wifi对话框
     */
    private CommonAlertDialog enableWifiDialog = null;
    /**
     * 传输通道对话框
     */
    private CommonAlertDialog channelDialog = null;

    /**
     * Connect-timeout dialog, built lazily by showConnectTimeoutDialog and set back to null by its
     * own button so the next failure builds it again.
     */
    private CommonAlertDialog timeoutDialog = null;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 图片视频扫描数据绑定类
     */
    private PictureScanBinding binding;
    /**
     * 图片管理视图模型
     */
    private PictureManagementViewModel viewModel;
    /**
     * 设备是否连接管理视图模型
     */
    private ConnectionViewModel connectionViewModel;

    private final int pageSize = 100;
    private final int maxSize = 100;

    /**
     * 请求扫描图片
     */
    private void startScan() {
        //开始加载动画
        startScanAnimation();
        // When neither branch applies (not connected, and phone Wi-Fi off or hotspot on), nothing
        // is requested here: the state stays SCANNING and the animation keeps spinning until an
        // observer changes it.
        if (viewModel.isConnected()) {
            //搜索图片
            searchPictures();


        } else {
            //如果Wifi是开着的，而且热点是关闭的
            if (context != null && SystemUtils.isWifiEnabled(context)
                    && !MediaPathUtils.isHotspotEnabled(context)) {
                //检测Wifi是否是可用的
                viewModel.checkWifiAvailable();
            }
        }
    }

    /**
     * 检测Wifi是否是可用的
     */
    private void scanIfWifiReady() {
        // This runs later, from observers, so phone Wi-Fi is checked again at that moment; if it
        // is off, the enable dialog is shown instead of loading.
        if (SystemUtils.isWifiEnabled(context)) {
            //搜索图片
            searchPictures();
        } else {
            //弹出开启手机Wifi对话框
            showEnableWifiDialog();
        }
    }

    /**
     * 开始图片扫描动画
     */
    private void startScanAnimation() {
        // The state is set before the animation starts, and the layout is bound to this same view
        // model through setViewModel in onCreateView.
        viewModel.scanState.set(PictureManagementViewModel.ScanState.SCANNING);
        // The animation is loaded only once; later scans reuse and restart the same instance.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_anticlockwise_rotate);
            // A linear interpolator keeps the rotation speed constant, so each repeat does not
            // ease in and out.
            LinearInterpolator interpolator = new LinearInterpolator();
            //动画的插值
            rotateAnimation.setInterpolator(interpolator);
        }
        //进度条开始加载动画
        binding.scanAnimation.startAnimation(rotateAnimation);
    }

    /**
     * 执行搜索图片
     */
    private void searchPictures() {
        // The length passed on is 10000 dip converted to pixels for this screen; the view model
        // clears scanResult and the repository fills it.
        viewModel.loadPictures(SystemUtils.dipToPx(context, 10000.0F));
    }

    /**
     * 观察数据
     */
    private void observeViewModel(PictureManagementViewModel viewModel) {
        //观察图片扫描结果
        viewModel.getScanResultLiveData().observe(PictureManagementScanFragment.this, videoInformation -> {
            // loadPictures sets scanResult to null before each load, and null is skipped so that
            // reset does not stop the animation or change the count.
            if (videoInformation != null) {
                //设置找到的图片数量
                viewModel.pictureCount.set(videoInformation.size());
                // For example, 3 items set pictureCount to 3 and go to the video LiveData, while
                // an empty list sets 0 and NOT_FOUND_PICTURE; the animation stops in both cases.
                if (videoInformation.size() > 0) {
                    //更改本地图片视频展示
                    viewModel.getVideoLiveData().setValue(videoInformation);
                } else {
                    //设置状态为未找到
                    viewModel.scanState.set(PictureManagementViewModel.ScanState.NOT_FOUND_PICTURE);
                }
                //停止扫描动画
                stopScanAnimation();
            }
        });
        //观察手环Wifi是否打开
        viewModel.getWifiOpenLiveData().observe(PictureManagementScanFragment.this, aBoolean -> {
            // A null value counts as failure; the channel dialog it opens finishes the activity
            // when dismissed.
            if (aBoolean != null && aBoolean) {
                LogUtils.info(logTag, "open watch wifi success.");
            } else {
                LogUtils.error(logTag, "open watch wifi fail.");
                showChannelDialog();
            }
        });
        //观察手环Wifi可否
        viewModel.getWifiAvailableLiveData().observe(PictureManagementScanFragment.this, aBoolean -> {
            // This is the second step of checkWifiAvailable: true goes on to load, while false or
            // null asks the repository to turn the watch Wi-Fi on, and that answer arrives at the
            // wifiOpen observer above.
            if (aBoolean != null && aBoolean) {
                scanIfWifiReady();
                LogUtils.info(logTag, "get watch wifi available.");
            } else {
                //打开Wifi
                viewModel.openWifi();
                LogUtils.error(logTag, "get watch wifi unavailable.");
            }
        });
        viewModel.getSocketStateLiveData().observe(PictureManagementScanFragment.this, socketState -> handleSocketState(socketState));
        // Disconnection, hotspot and airplane-mode states only set NOT_FOUND_PICTURE and leave the
        // animation as it is; both connected states retry through scanIfWifiReady; any other state
        // is ignored.
        connectionViewModel.getState().observe(this, state -> {
            if (state != null) {
                switch (state) {
                    case PHONE_WIFI_DISCONNECTED:
                    case WATCH_WIFI_DISCONNECTED:
                    case PHONE_WIFI_AP_ENABLED:
                    case PHONE_AIR_PLANE_MODE_ENABLED:
                        setNotFound();
                        break;
                    case WATCH_WIFI_CONNECTED:
                    case PHONE_WIFI_CONNECTED:
                        scanIfWifiReady();
                        break;
                }
            }
        });
    }

    /**
     * Broken-pipe and connect-exception states end the scan quietly, the four connect-failure
     * states also show the timeout dialog, and all other socket states are left alone.
     */
    private void handleSocketState(SocketState socketState) {
        switch (socketState) {
            case STATE_SOCKET_PIPE_BROKEN:
            case STATE_SOCKET_CONNECT_EXCEPTION:
                stopScanAnimation();
                setNotFound();
                break;
            case STATE_SOCKET_CONNECT_TO_WATCH_FAIL:
            case STATE_SOCKET_CONNECT_TIMEOUT:
            case STATE_SOCKET_NOT_FOUND_SERVICE:
            case STATE_SOCKET_CREATE_ACCESS_POINT_FAIL:
                stopScanAnimation();
                setNotFound();
                showConnectTimeoutDialog();

                break;
            default:
                break;
        }

    }

    /**
     * 是否Wifi可用
     */
    private boolean isWifiReady() {
        // Both phone Wi-Fi and Bluetooth must be on; if either is off, the enable-Wi-Fi dialog is
        // shown and false stops the click from rescanning.
        boolean result = SystemUtils.isWifiEnabled(getContext()) && BluetoothHelper.getInstance().isEnabled();
        if (!result) {
            //展示开启Wifi对话框
            showEnableWifiDialog();
        }
        return result;
    }

    /**
     * 弹出开启手机Wifi对话框
     */
    private void showEnableWifiDialog() {
        if (enableWifiDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity()
                    , R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.enable_wifi));
            builder.cancelable(false);
            // The button that opens settings is added only when the settings package is installed;
            // otherwise the dialog offers just the cancel button.
            if (SystemUtils.isPackageInstalled(getContext(), "com.android.settings")) {
                builder.negativeButton(getString(R.string.enable),
                        R.color.color_white_100, () -> {
                            Intent intent;
                            // On API levels above 10 the generic settings action is used;
                            // otherwise an explicit component with the VIEW action is built.
                            if (Build.VERSION.SDK_INT > 10) {
                                intent = new Intent(
                                        android.provider.Settings.ACTION_SETTINGS);
                            } else {
                                intent = new Intent();
                                ComponentName component = new ComponentName(
                                        "com.android.settings",
                                        "com.android.settings");
                                intent.setComponent(component);
                                intent.setAction("android.intent.action.VIEW");
                            }
                            try {
                                // The field is cleared before launching settings, so the next call
                                // builds a fresh dialog; if no activity handles the intent, the
                                // error is only logged.
                                enableWifiDialog = null;
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                LogUtils.info(logTag, "no activity to handle "
                                        + "intent android.provider.Settings.ACTION_SETTINGS"
                                );
                            }
                        });
            }
            // The cancel button stops the scan, dismisses the dialog and finishes the host
            // activity; if the field was already cleared by the enable button, it does nothing.
            builder.positiveButton(getString(R.string.cancel),
                    R.color.color_white_100, () -> {
                        if (enableWifiDialog != null) {
                            //隐藏加载
                            stopScanAnimation();
                            enableWifiDialog.dismiss();
                            enableWifiDialog = null;
                            //结束Activity
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
            enableWifiDialog = builder.create();
            //居中显示
            enableWifiDialog.setGravity(Gravity.CENTER);
            //设置布局
            enableWifiDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            enableWifiDialog.setCanceledOnTouchOutside(false);
        }
        // Several observers can reach this method in a row; the isShowing check keeps the cached
        // dialog from being shown twice.
        if (!enableWifiDialog.isShowing()) {
            enableWifiDialog.show();
        }
    }

    /**
     * 显示开启传输通道对话框
     */
    private void showChannelDialog() {
        if (channelDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity()
                    , R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.enable_channel_for_transfer));
            builder.cancelable(false);
            //只展示一个按钮
            builder.singleButton(getString(R.string.iknow),
                    R.color.color_white_100, () -> {
                        // The lambda reads channelDialog when clicked, so it relies on the field
                        // still holding the dialog assigned below; dismissing also finishes the
                        // host activity.
                        channelDialog.dismiss();
                        channelDialog = null;
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    });
            channelDialog = builder.create();
            //居中显示
            channelDialog.setGravity(Gravity.CENTER);
            //设置布局
            channelDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            channelDialog.setCanceledOnTouchOutside(false);
        }
        if (!channelDialog.isShowing()) {
            channelDialog.show();
        }
    }

    private void showConnectTimeoutDialog() {
        // Unlike the other two dialogs, this button only dismisses it, so the user stays on the
        // screen and can retry through ScanClickListener.
        if (timeoutDialog == null) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity()
                    , R.style.Theme_Nubia_Dialog);
            builder.title(getString(R.string.connect_time_out));
            builder.cancelable(false);
            //只展示一个按钮
            builder.singleButton(getString(R.string.iknow),
                    R.color.color_white_100, () -> {
                        timeoutDialog.dismiss();
                        timeoutDialog = null;

                    });
            timeoutDialog = builder.create();
            //居中显示
            timeoutDialog.setGravity(Gravity.CENTER);
            //设置布局
            timeoutDialog.setLayoutId(R.layout.alert_center_dialog_layout);
            timeoutDialog.setCanceledOnTouchOutside(false);
        }
        if (!timeoutDialog.isShowing()) {
            timeoutDialog.show();
        }
    }

    /**
     * 停止图片加载动画
     */
    public void stopScanAnimation() {
        // Only the rotation stops; scanState is not touched, so callers set the state themselves.
        binding.scanAnimation.clearAnimation();
    }

    /**
     * Changes only the bound state; callers that also need the spinner stopped call
     * stopScanAnimation separately.
     */
    public void setNotFound() {
        viewModel.scanState.set(PictureManagementViewModel.ScanState.NOT_FOUND_PICTURE);
    }


    /**
     * Both view models are obtained with the host activity, and the observers are registered here,
     * before onViewCreated starts the first scan, so early results reach them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取视图
        View root = inflater.inflate(R.layout.home_settings_picture_management_scan, container, false);
        //通过视图绑定对应的类
        binding = PictureScanBinding.bind(root);

        //获取PictureManagementViewModel视图模型
        viewModel = ViewModelFactory.getViewModel(getActivity()
                , PictureManagementViewModel.class);
        //重新设置视图模型
        binding.setViewModel(viewModel);
        //获取ConnectionViewModel视图模型
        connectionViewModel = ViewModelFactory.getViewModel(getActivity()
                , ConnectionViewModel.class);
        //设置监听类，事件由ScanClickListener处理
        binding.setListener(new ScanClickListener());
        //观察viewModel数据
        observeViewModel(viewModel);
        return root;
    }

    /**
     * Stops the rotation on the binding created in onCreateView.
     */
    @Override
    public void onDestroy() {
        //停止加载动画
        stopScanAnimation();
        //销毁
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context must be set before startScan, because scanIfWifiReady and searchPictures use
        // this field without a null check.
        context = getContext();
        startScan();
    }

    /**
     * Set on the binding as the click handler; a click rescans only after isWifiReady passes,
     * which otherwise shows the enable dialog.
     */
    public class ScanClickListener {

        /**
         * 点击.
         *
         * @param view 视图
         */
        public void onClick(View view) {
            if (isWifiReady()) {
                startScan();
            }
        }
    }
}
