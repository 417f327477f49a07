/*
 * Lays out discovered Bluetooth devices as tappable icons around a search circle and steps the
 * same view through searching, connecting and paired states. addRandomDevice picks a free slot on
 * an inner ring of four or an outer ring of twelve and computes its point from the circle centre
 * captured in onLayout. It hands that point to addDeviceView, which inflates a Device, animates it
 * in and records it as lastDevice for the next layout pass to position. Tapping a Device switches
 * to the selected and connecting state before calling the caller's listener. resetToSearching
 * reverses that, clearDevices empties the slots, and showPairedState fades in the follow-up
 * buttons.
 */
package cn.dradaria.fitapp.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SyncRotateAnimator;
import cn.dradaria.fitapp.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceRadarView extends RelativeLayout {

    /**
     * Sixteen matches the slot table in addRandomDevice, with slots 0–3 on the inner ring and
     * slots 4–15 on the outer ring; usedSlots is sized from it.
     */
    private final int maxDeviceCount = 16;
    //is for center of searchCircle
    private float centerX = 0;
    /**
     * Both centre values are recomputed on every layout pass and stay 0 until the first one, so
     * slot positions chosen before any layout are relative to the view's top-left corner.
     */
    private float centerY = 0;
    //is for the width of device
    private float deviceWidth = 0;
    private ViewGroup searchRoot;
    private ViewGroup connectedRoot;
    private ViewGroup selectedRoot;
    private ImageView searchCircle;
    private WaveView waveView;
    private TextView findStatusTip;
    private TextView selectTip;
    private RelativeLayout pairingLayout;
    private RelativeLayout setAndRestoreLayout;
    private ImageView pairingProgress;
    private ImageView pairedIcon;
    private TextView connectStatusOnGoing;
    private Button restoreButton;
    private Button nextButton;
    private Button setAsNewButton;
    /**
     * Resting Y positions of the two buttons, captured in onLayout; showPairedState slides each
     * button up from here by 40 px as it fades in.
     */
    private float setAsNewButtonY;
    private float restoreButtonY;
    private TextView connectStatusFinished;
    private SyncRotateAnimator rotateAnimator;
    private List<Device> deviceList;
    private Device lastDevice;
    /**
     * Shared easing curve for every animation here: a cubic Bezier with control points (0.2, 0.08)
     * and (0.49, 1), which starts slowly and flattens out at the end.
     */
    private PathInterpolator interpolator = new PathInterpolator(0.2f, 0.08f, 0.49f, 1f);
    private final String logTag = "bluetoothView";
    /**
     * Ring radius unit in pixels: inner slots sit at 0.8× (204 px) and outer slots at 1.7× (433.5
     * px) from the circle centre.
     */
    private float radiusBase = 255f;
    /**
     * Marks which of the 16 slots hold a device; it is reset together with deviceCount in
     * clearDevices so a new search can reuse every slot.
     */
    private boolean[] usedSlots = new boolean[maxDeviceCount];
    private int deviceCount = 0;
    /**
     * Guards the one-time fade from the searching tip to the select tip; clearDevices resets it so
     * the fade runs again on the next search.
     */
    private boolean searchAnimationStarted = false;
    private float progressValue = 0f;

    public BluetoothDeviceRadarView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.guide_manual_pairing_bluetooth_find, this, true);
        initViews();
    }

    public BluetoothDeviceRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.guide_manual_pairing_bluetooth_find, this, true);
        initViews();
    }

    public BluetoothDeviceRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.guide_manual_pairing_bluetooth_find, this, true);
        initViews();
    }

    /**
     * Binds the inflated layout's views; selectedRoot, connectStatusFinished and selectTip start
     * transparent and are faded in later by the state methods. The rotator driving pairingProgress
     * is configured with 1000 ms loop and stop durations.
     */
    private void initViews() {
        searchRoot = findViewById(R.id._root_search);
        connectedRoot = findViewById(R.id._root_connected);
        selectedRoot = findViewById(R.id._root_selected);

        searchCircle = findViewById(R.id.img_search_circle);
        waveView = (WaveView) findViewById(R.id.wave_view);
        findStatusTip = findViewById(R.id.find_status_tip);
        pairingLayout = findViewById(R.id.pairing);
        setAndRestoreLayout = findViewById(R.id.set_and_restore_btn_rlyt);
        selectedRoot.setAlpha(0); //select 完成时显示

        pairingProgress = findViewById(R.id.iv_pairing_progress);
        pairedIcon = findViewById(R.id.iv_paired);
        connectStatusOnGoing = findViewById(R.id.connect_status_on_going);
        restoreButton = findViewById(R.id.restore_from_backup);
        nextButton = findViewById(R.id.btn_over_next);
        setAsNewButton = findViewById(R.id.set_as_new);
        connectStatusFinished = findViewById(R.id.connect_status_finished);
        connectStatusFinished.setAlpha(0f);
        selectTip = findViewById(R.id.select_tip);
        selectTip.setAlpha(0f);

        deviceList = new ArrayList<>();

        rotateAnimator = new SyncRotateAnimator(pairingProgress, true);
        rotateAnimator.setLoopDuration(1000);
        rotateAnimator.setStopAlphaEnd(1f);
        rotateAnimator.setLoopAlphaEnd(1f);
        rotateAnimator.setStopDuration(1000);
    }

    private void startWave() {
        waveView.startWave(centerX, centerY);
    }

    private void stopWave() {
        waveView.cancel();
    }

    /**
     * Walks direct children only; addDeviceView adds Device views straight to this layout, so they
     * are found here while views inside the inflated roots are skipped. Disabling also blocks
     * their click handlers while they are hidden.
     */
    private void hideDeviceViews() {
        int len = getChildCount();
        for (int i = 0; i < len; ++i) {
            View v = getChildAt(i);
            if (v instanceof Device) {
                v.setAlpha(0f);
                v.setEnabled(false);
            }
        }
    }

    private void showDeviceViews() {
        int len = getChildCount();
        for (int i = 0; i < len; ++i) {
            View v = getChildAt(i);
            if (v instanceof Device) {
                v.setAlpha(1f);
                v.setEnabled(true);
            }
        }
    }

    /**
     * Returns to the search screen: stops the pairing spinner, restarts the wave at the current
     * circle centre, hides the paired-state widgets and brings back the device views that
     * showConnectingState hid. Devices and their slots are kept.
     */
    public void resetToSearching() {
        findStatusTip.setAlpha(1f);
        selectedRoot.setAlpha(0f);
        stopRotateAnimation();
        startWave();
        searchRoot.setAlpha(1f);
        searchCircle.setAlpha(1f);
        searchRoot.setVisibility(View.VISIBLE);
        pairingProgress.setAlpha(0f);
        pairedIcon.setAlpha(0f);
        restoreButton.setAlpha(0f);
        restoreButton.setVisibility(View.GONE);
        setAsNewButton.setAlpha(0f);
        setAsNewButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        showDeviceViews();
    }

    /**
     * Synchronized on this view, like addRandomDevice, so concurrent callers update deviceList and
     * lastDevice one at a time. The device is only placed on the next onLayout, which reads posX
     * and posY from lastDevice.
     */
    synchronized public void addDeviceView(float x, float y, BluetoothDevice bluetoothDevice, OnDeviceClickListener listener) {
        Device device = new Device(getContext());
        //set device info
        device.setDeviceConntectInfo(bluetoothDevice);
        device.setDeviceConnectHandler(listener);
        String bluetoothDeviceAddress = bluetoothDevice.getAddress();
        String bluetoothDeviceName = bluetoothDevice.getName();// can be null
        // For a standard "XX:XX:XX:XX:XX:XX" address such as "aa:bb:cc:dd:ee:ff" with the name
        // "Band", the label is "Band:DD:EE:FF", because index 8 keeps the colon. When
        // SystemUtils.isNotBlank rejects the name, the label is "DD:EE:FF", taken from index 9.
        String displayDeviceName = SystemUtils.isNotBlank(bluetoothDeviceName) ? bluetoothDeviceName.concat(bluetoothDeviceAddress.substring(8).toUpperCase()) : bluetoothDeviceAddress.substring(9).toUpperCase();
        device.setDeviceName(displayDeviceName);
        // The name starts hidden and is faded in by nameFAnim below.
        device.nameText.setAlpha(0f);
        this.addView(device);
        this.deviceList.add(device);
        //layout device
        device.posX = x;
        device.posY = y;
        // Only the newest device is positioned in onLayout, and earlier ones keep the X and Y set
        // during their own layout pass. addView requests that pass, which reads this field.
        lastDevice = device;
        //anim for device
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(device, "scaleX", 1.0f, 1.1f);
        scaleX1.setInterpolator(interpolator);
        scaleX1.setDuration(150);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(device, "scaleX", 1.1f, 1.0f);
        scaleX2.setInterpolator(interpolator);
        scaleX2.setDuration(150);
        scaleX2.setStartDelay(150);

        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(device, "scaleY", 1.0f, 1.1f);
        scaleY1.setInterpolator(interpolator);
        scaleY1.setDuration(150);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(device, "scaleY", 1.1f, 1.0f);
        scaleY2.setDuration(150);
        scaleY2.setStartDelay(150);
        scaleY2.setInterpolator(interpolator);

        ObjectAnimator nameFAnim = ObjectAnimator.ofFloat(device.nameText, "alpha", 0f, 1f);
        nameFAnim.setDuration(250);
        nameFAnim.setInterpolator(interpolator);


        // All five animators start together, but the second scale pair waits 150 ms. The icon
        // therefore grows to 1.1× over 0–150 ms and shrinks back over 150–300 ms while the name
        // fades in over 0–250 ms.
        set.play(scaleX1).with(scaleY1).with(scaleX2).with(scaleY2).with(nameFAnim);
        set.start();
    }

    /**
     * Picks a random free slot for the device and converts it to coordinates around the search
     * circle. Devices beyond sixteen are logged and not shown, and the tip animation below runs
     * whether or not a device was added.
     */
    synchronized public void addRandomDevice(BluetoothDevice bluetoothDevice, OnDeviceClickListener listener) {
        if (deviceCount < maxDeviceCount) {
            int slotStart;
            int slotEnd;

            // the first four devices go on the inner ring, the rest on the outer ring
            if (deviceCount < 4) {
                slotStart = 0;
                slotEnd = 3;
            } else {
                slotStart = 4;
                slotEnd = maxDeviceCount - 1;
            }

            float x = 0f;
            float y = 0f;
            int slot;

            do {
                // Math.random() is in [0,1), so the cast yields slotStart..slotEnd inclusive; for
                // the outer ring, 0.5 × 12 + 4 gives slot 10. The loop ends because the inner
                // range is drawn only while fewer than four devices exist, which leaves one of
                // slots 0–3 free, and below sixteen the outer range likewise keeps one of slots
                // 4–15 free.
                slot = (int) ((Math.random() * (slotEnd - slotStart + 1)) + slotStart);

            } while (usedSlots[slot]);

            // Slots 0–3 are the four compass points on the inner ring. View Y grows downward, so
            // subtracting from centerY places a device above the centre.
            if (slot == 0) {
                // 上
                x = centerX;
                y = centerY - radiusBase * 0.8f;
            } else if (slot == 1) {
                // 下
                x = centerX;
                y = centerY + radiusBase * 0.8f;
            } else if (slot == 2) {
                //左
                x = centerX - radiusBase * 0.8f;
                y = centerY;
            } else if (slot == 3) {
                //右
                x = centerX + radiusBase * 0.8f;
                y = centerY;
            } else if (slot == 4) {
                // 上
                x = centerX;
                y = centerY - radiusBase * 1.7f;
            } else if (slot == 5) {
                //下
                x = centerX;
                y = centerY + radiusBase * 1.7f;
            } else if (slot == 6) {
                //左
                x = centerX - radiusBase * 1.7f;
                y = centerY;
            } else if (slot == 7) {
                //右
                x = centerX + radiusBase * 1.7f;
                y = centerY;
            } else if (slot == 8) {
                //右上
                x = centerX + radiusBase * 1.7f * (float) Math.cos(Math.PI / 6);
                y = centerY - radiusBase * 1.7f * (float) Math.sin(Math.PI / 6);
            } else if (slot == 9) {
                //右上
                x = centerX + radiusBase * 1.7f * (float) Math.cos(Math.PI / 3);
                y = centerY - radiusBase * 1.7f * (float) Math.sin(Math.PI / 3);
            } else if (slot == 10) {
                //左上
                x = centerX - radiusBase * 1.7f * (float) Math.cos(Math.PI / 3);
                y = centerY - radiusBase * 1.7f * (float) Math.sin(Math.PI / 3);
            } else if (slot == 11) {
                //左上
                x = centerX - radiusBase * 1.7f * (float) Math.cos(Math.PI / 6);
                y = centerY - radiusBase * 1.7f * (float) Math.sin(Math.PI / 6);
            } else if (slot == 12) {
                //左下
                x = centerX - radiusBase * 1.7f * (float) Math.cos(Math.PI / 6);
                y = centerY + radiusBase * 1.7f * (float) Math.sin(Math.PI / 6);
            } else if (slot == 13) {
                //左下
                x = centerX - radiusBase * 1.7f * (float) Math.cos(Math.PI / 3);
                y = centerY + radiusBase * 1.7f * (float) Math.sin(Math.PI / 3);
            } else if (slot == 14) {
                //右下
                x = centerX + radiusBase * 1.7f * (float) Math.cos(Math.PI / 3);
                y = centerY + radiusBase * 1.7f * (float) Math.sin(Math.PI / 3);
            } else if (slot == 15) {
                //右下
                x = centerX + radiusBase * 1.7f * (float) Math.cos(Math.PI / 6);
                y = centerY + radiusBase * 1.7f * (float) Math.sin(Math.PI / 6);
            }
            // Counted only when a device is placed, so the inner-or-outer ring choice above
            // follows the number of devices shown.
            ++deviceCount;
            usedSlots[slot] = true;

            addDeviceView(x, y, bluetoothDevice, listener);
        } else {
            LogUtils.debug(logTag, "addAnDevice: deviceCount is max: " + deviceCount);
        }

        // Runs on the first call after construction or clearDevices. It dims the wave to half
        // alpha and the circle to 0.2 alpha, and swaps the status tip for the select tip over 150
        // ms.
        if (!searchAnimationStarted) {
            AnimatorSet searchAnimSet = new AnimatorSet();

            ObjectAnimator waveAlphaAnim = ObjectAnimator.ofFloat(waveView, "alpha", 1f, 0.5f);
            waveAlphaAnim.setDuration(100);
            waveAlphaAnim.setInterpolator(interpolator);

            ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(findStatusTip, "alpha", 1f, 0f);
            alphaAnim1.setDuration(150);
            alphaAnim1.setInterpolator(interpolator);

            ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(selectTip, "alpha", 0f, 1f);
            alphaAnim2.setDuration(150);
            alphaAnim2.setInterpolator(interpolator);

            ObjectAnimator searchCircleAlphaAnim = ObjectAnimator.ofFloat(searchCircle, "alpha", 1f, 0.2f);
            searchCircleAlphaAnim.setDuration(100);
            searchCircleAlphaAnim.setInterpolator(interpolator);
            searchAnimSet.play(waveAlphaAnim).with(alphaAnim1).with(alphaAnim2).with(searchCircleAlphaAnim);
            searchAnimSet.start();

            searchAnimationStarted = true;
        }
    }

    /**
     * Hides both tips and stops the wave, but leaves the device icons in place and tappable.
     */
    public void stopSearching() {
        findStatusTip.setAlpha(0f);
        selectTip.setAlpha(0f);
        stopWave();
    }


    public void pauseWave() {
        waveView.pause();
    }


    /**
     * removeViewInLayout detaches each device without requesting a new layout. Slot state is reset
     * so the next addRandomDevice starts again on the inner ring.
     */
    public void clearDevices() {
        for (Device device : deviceList) {
            removeViewInLayout(device);
        }

        usedSlots = new boolean[maxDeviceCount];
        deviceCount = 0;
        searchAnimationStarted = false;
        deviceList.clear();
        findStatusTip.setAlpha(0f);
        selectTip.setAlpha(0f);
    }

    /**
     * Switches to the pairing view: the spinner starts, the search root is taken out of layout
     * with GONE, and every paired-state button stays hidden until showPairedState.
     */
    public void showConnectingState() {
        startRotateAnimation();
        searchRoot.setAlpha(0f);
        searchRoot.setVisibility(View.GONE);
        // Device views are hidden by alpha and disabled, and stay attached. resetToSearching shows them
        // again.
        hideDeviceViews();
        pairingProgress.setAlpha(0f);
        pairedIcon.setAlpha(0f);
        restoreButton.setAlpha(0f);
        restoreButton.setVisibility(View.GONE);
        setAsNewButton.setAlpha(0f);
        setAsNewButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(BluetoothDevice bluetoothDevice);
    }

    public void startRotateAnimation() {
        rotateAnimator.startSyncRotateAnimation();
    }

    public void stopRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.stopSyncRotateAnimation();
        }
    }

    /**
     * Stops the spinner and drives one 0→1 progress value through a ValueAnimator. The progress
     * ring, paired icon, finished text and both buttons fade in while the ongoing text fades out.
     * Each button also moves up by progress × 40 px from the Y saved in onLayout, so a progress of
     * 0.5 puts it 20 px higher.
     */
    public void showPairedState() {
        final float XSTEP = 40f;
        rotateAnimator.stopSyncRotateAnimation();
        pairingLayout.setAlpha(0f);
        restoreButton.setEnabled(true);
        restoreButton.setVisibility(View.VISIBLE);
        setAsNewButton.setEnabled(true);
        setAsNewButton.setVisibility(View.VISIBLE);
        setAndRestoreLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        //动画运行
        ValueAnimator progressAnim = ValueAnimator.ofFloat(0f, 1f);
        progressAnim.setInterpolator(interpolator);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressValue = (float) animation.getAnimatedValue();
                pairingProgress.setAlpha(progressValue);
                pairedIcon.setAlpha(progressValue);
                connectStatusOnGoing.setAlpha(1f - progressValue);
                setAsNewButton.setAlpha(progressValue);
                restoreButton.setAlpha(progressValue);
                setAsNewButton.setY(setAsNewButtonY - progressValue * XSTEP);
                restoreButton.setY(restoreButtonY - progressValue * XSTEP);
                connectStatusFinished.setAlpha(progressValue);
                BluetoothDeviceRadarView.this.invalidate();
            }
        });

        progressAnim.start();
    }

    /**
     * Called from a Device click before the listener runs. It shows the selected panel, then
     * reuses showConnectingState to hide the search UI and the devices.
     */
    public void showSelectedState() {
        selectedRoot.setAlpha(1f);
        showConnectingState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateAnimator != null) {
            rotateAnimator.cancelAnimations();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        //get center of searchCircle
        centerX = searchCircle.getX() + searchCircle.getWidth() / 2;
        centerY = searchCircle.getY() + searchCircle.getHeight() / 2;

        // Positions only the most recently added device, passing its measured width as the size so
        // the icon is centred horizontally on posX.
        if (lastDevice != null) {
            deviceWidth = lastDevice.getWidth();
            lastDevice.layoutAt(lastDevice.posX, lastDevice.posY, (int) deviceWidth);
        }

        // Saved on every layout so the slide in showPairedState starts from the buttons' laid-out
        // position.
        restoreButtonY = restoreButton.getY();
        setAsNewButtonY = setAsNewButton.getY();
    }

    /**
     * Inner (non-static) class, so its click handler can call the outer view's showSelectedState.
     * posX and posY hold the ring point chosen by addRandomDevice.
     */
    public class Device extends LinearLayout {
        private float width = 0f;
        private float offsetY = 0f;
        public float posX = 0f;
        public float posY = 0f;
        private BluetoothDevice bluetoothDevice;
        private TextView nameText;
        private ImageView iconView;

        public Device(Context context) {
            super(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            layoutInflater.inflate(R.layout.guide_manual_pairing_device, this, true);
            initViews();
        }

        private void initViews() {
            nameText = (TextView) findViewById(R.id.device_name);
            iconView = (ImageView) findViewById(R.id.device_icon);
        }

        /**
         * Centres the view horizontally on x using the passed size, halved with integer division,
         * and places its top 81 px above y. For example, x 500 with a size of 120 gives X 440; the
         * caller passes the view's width here.
         */
        public void layoutAt(float x, float y, int height) {
            setX(x - height / 2);
            setY(y - 81);
            invalidate();
        }

        public BluetoothDevice getDeviceConntectInfo() {
            return bluetoothDevice;
        }

        /**
         * Returns the literal "unKnown" when TextUtils.isEmpty finds the label null or empty.
         */
        public String getDeviceName() {
            if (TextUtils.isEmpty(nameText.getText())) {
                return "unKnown";
            } else {
                return nameText.getText().toString();
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            width = getWidth();
        }

        public void setDeviceConnectHandler(OnDeviceClickListener listener) {
            // The view switches to the selected state before notifying the listener, which
            // receives the device stored by setDeviceConntectInfo as it is at click time.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectedState();
                    listener.onDeviceClick(bluetoothDevice);
                }
            });
        }

        public void setDeviceConntectInfo(BluetoothDevice bluetooth_device) {
            this.bluetoothDevice = bluetooth_device;
        }

        public void setDeviceName(String deviceName) {
            this.nameText.setText(deviceName);
        }
    }
}
