/*
 * Shows a splash screen and closes it on a timer, on the skip button, or once the user comes back
 * from a clicked ad or intro; closing means calling the host activity through SplashCloseListener.
 * The presenter created in onCreateView picks the content and calls back through the TrackView
 * methods: trackExposure shows an SDK splash ad that times itself, trackEvent adds a common splash
 * child fragment, and trackResult loads an image before adding an ad child fragment. SplashHandler
 * carries two messages: the animation message closes the splash at once, and the countdown message
 * ticks each second and updates the skip button. Each countdown length is a target delay minus the
 * time passed since the view was created, so the total time on screen stays near the target.
 */
package cn.dradaria.wear.ui.start;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.FragmentUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdListenerAdapter;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.ad.AdPosition;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewinterface.TrackView;

import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.normal.SplashAd;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class SplashFragment extends BaseFragment<SplashPresenter> implements SplashAdFragment
        .SplashAdListener, SplashCommonFragment.SplashCommonListener, TrackView {

    private static final String TAG = "SplashActivity";
    /**
     * Target total time in milliseconds for the common splash; trackEvent subtracts the time
     * already shown from it.
     */
    private static final long F_SPALSH_DELAY_TIME = 3000L;
    private Button skipButton = null;
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so messages run there
     * and may touch views.
     */
    private final SplashHandler handler = new SplashHandler(this);

    private static final int MESSAGE_TYPE_ANIMATION = 1;
    private static final int MESSAGE_TYPE_COUNT_DOWN = 2;
    /**
     * True once content is shown and may be clicked; trackEvent sets it to true, trackResult to
     * the presenter's ready flag, and the click callbacks ignore clicks while it is false.
     */
    private boolean splashReady;
    /**
     * Set when the user clicks the ad or intro; closing is then put off until onResume or a
     * regained window focus, and onResume clears it again.
     */
    private boolean adClicked = false;
    private Context attachedContext;
    private SplashCloseListener closeListener;
    /**
     * Milliseconds left for the countdown after subtracting the time already shown.
     */
    private long splashDelay;
    /**
     * Wall-clock time taken when the view is created; getShowDuration measures from it.
     */
    private long startTime;

    public SplashFragment() {
    }


    /**
     * A click before the content is ready is dropped; otherwise both pending messages are removed
     * so the timer cannot close the splash while the clicked target is open.
     */
    @Override
    public void onAdClicked() {
        if (!splashReady) {
            return;
        }
        presenter.onAdClosed();
        adClicked = true;
        cancelCountDown();
    }

    /**
     * The host activity must implement this; onAttach takes it from the context.
     */
    public interface SplashCloseListener {
        void onCloseSplash();
    }

    /**
     * Removes both message kinds, so nothing closes the splash until a new message is sent.
     */
    private void cancelCountDown() {
        if (handler != null) {
            handler.removeMessages(MESSAGE_TYPE_ANIMATION);
            handler.removeMessages(MESSAGE_TYPE_COUNT_DOWN);
        }
    }

    private void closeSplash() {
        if (closeListener != null) {
            closeListener.onCloseSplash();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because the presenter and the stat report in onCreateView need a context, and
        // onAttach runs before it.
        attachedContext = context;
        // When the host does not implement the listener, it is only logged and closeSplash becomes
        // a no-op.
        if (context instanceof SplashCloseListener) {
            closeListener = (SplashCloseListener) context;

        } else {
            NeoStoreLog.errorWithTag(TAG, "onAttach: splash fragment activity must implements ICloseSplashCallBack interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_splash, container, false);
        skipButton = (Button) view.findViewById(R.id.iv_splash_disappear);
        // Timing starts here, so the time the presenter spends loading counts against each later
        // delay.
        startTime = System.currentTimeMillis();
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSplash();
            }
        });
        presenter = new SplashPresenter(this, attachedContext);
        presenter.onAttach();
        presenter.onAdClicked();
        // Fallback close: if no content starts a countdown within 2000 ms, this message closes the
        // splash; trackExposure and startCountDown remove it.
        handler.sendEmptyMessageDelayed(MESSAGE_TYPE_ANIMATION, 2000);
        ExhibitionStatUtils.reportExhibition(attachedContext, ExhibitionType.SPLASH);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so the handler does not close a splash whose fragment is
        // gone.
        cancelCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a clicked target closes the splash once and clears the flag.
        if (adClicked) {
            closeSplash();
            adClicked = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Acts only after a click: losing focus stops the countdown while the target is open, and
        // regaining focus closes the splash.
        view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                NeoStoreLog.debugWithTag(TAG, "onWindowFocusChanged: = %s ", hasFocus);
                if (!adClicked) {
                    return;
                }
                if (hasFocus) {
                    closeSplash();
                } else {
                    cancelCountDown();
                }
            }
        });
    }

    @Override
    public void trackExposure(AdPosition position, final boolean showCountDown, long delayTime) {
        // Nothing is shown once the fragment is detached or its activity is gone.
        if (cannotShowSplash()) {
            return;
        }
        if (getView() == null) {
            return;
        }
        // The SDK ad runs its own timing, so the fallback and any countdown are removed; its
        // listener below closes the splash instead.
        cancelCountDown();
        // Without an initialised ad SDK there is no ad to show, so the splash closes at once.
        if (!AdManager.isAdInit()) {
            closeSplash();
            return;
        }
        SplashAd splashAd = new SplashAd(getActivity(), null, String.valueOf(position.getAdId()));
        SplashAd.SplashAdView ad = (SplashAd.SplashAdView) splashAd.getAdView();
        splashAd.setBrandPormotionImg(R.drawable.neostore_brand_promotion);
        FrameLayout splashLayout = (FrameLayout) getView().findViewById(R.id.splash);
        splashAd.showCountDown(true);

        // The ad view fills the splash container.
        splashLayout.addView(ad, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        AdManagerProxy.showSplashAd(getActivity(), splashAd, new AdListenerAdapter() {
            @Override
            public void onCloseAd(int i) {
                NeoStoreLog.debugWithTag(TAG, "onCloseAd: i= %s ", i);
                // After a click the close is left to onResume or the focus listener.
                if (!adClicked) {
                    closeSplash();
                }
            }

            @Override
            public void onClickAd(int i) {
                adClicked = true;
                NeoStoreLog.debugWithTag(TAG, "onClickAd: i = %s ", i);
            }

            @Override
            public void onAdError(String s, int i) {
                closeSplash();
            }
        });


    }

    @Override
    public void trackEvent(String title, String name,
                           String icon, String introduceIcon, String introduceText) {
        if (cannotShowSplash()) {
            return;
        }
        SplashCommonFragment splashCommonFragment = SplashCommonFragment.newInstance(icon, name, introduceText,
                title, introduceIcon);

        FragmentUtils.addFragment(getChildFragmentManager(), splashCommonFragment, R.id.splash);
        // Example: if 800 ms passed since the view was created, the delay is 3000 − 800 = 2200 ms,
        // shown as 3 seconds.
        splashDelay = F_SPALSH_DELAY_TIME - getShowDuration();
        startCountDown(splashDelay);
        // Set only after the child fragment and countdown exist, so clicks count from here on.
        splashReady = true;
    }

    @Override
    public void trackResult(final String url, final boolean ready, final long delaytime) {
        // The child fragment is added only once the image loads; failure and cancel do nothing, so
        // the 2000 ms fallback from onCreateView, if still pending, closes the splash.
        ImageLoaderManager.getInstance().loadImage(url, CommonUtils.createImageOptionsWithDelay(0, 0), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                NeoStoreLog.debugWithTag(TAG, "onLoadingComplete: isDestroyed %s ", isDetached());
                if (cannotShowSplash()) {
                    return;
                }
                splashReady = ready;

                SplashAdFragment fragment = (SplashAdFragment) SplashAdFragment.newInstance(url);
                FragmentUtils.addFragment(getChildFragmentManager(), fragment, R.id.splash);
                // The delay comes from the presenter, e.g. 5000 − 1200 ms elapsed = 3800 ms left.
                splashDelay = delaytime - getShowDuration();
                startCountDown(splashDelay);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    // True when the fragment is detached or its activity is already gone.
    private boolean cannotShowSplash() {
        return isDetached() || FragmentUtils.isActivityGone(getActivity());
    }

    private long getShowDuration() {
        long splashShowTime = System.currentTimeMillis() - startTime;
        NeoStoreLog.debugWithTag(TAG, "calculateSplashShowTime: %s", splashShowTime);
        return splashShowTime;
    }

    @Override
    public void onAdClosed() {
        closeSplash();

    }

    /**
     * Same handling as onAdClicked, for a click on the common splash intro.
     */
    @Override
    public void onIntroClicked() {
        if (!splashReady) {
            return;
        }
        presenter.onAdClosed();
        adClicked = true;
        cancelCountDown();
    }

    @Override
    public void onSplashEmpty() {
        cancelCountDown();
        handler.sendEmptyMessageDelayed(MESSAGE_TYPE_ANIMATION, 200);
    }

    private int getCountDownFormatId() {
        return R.string.ns_splash_disappear;
    }


    /**
     * Countdown trace for 2200 ms: the button shows 3, the first tick after 200 ms shows 2, then 1
     * a second later, and the next tick reaches 0 and closes, 2200 ms in all.
     */
    public void handleCountDownMessage(Message msg) {
        NeoStoreLog.debugWithTag(TAG, "handleMessage: message.what = %s", msg.what);
        if (msg.what == MESSAGE_TYPE_ANIMATION) {
            closeSplash();
            return;
        }
        if (msg.what == MESSAGE_TYPE_COUNT_DOWN) {
            // The count was boxed into msg.obj by obtainMessage in startCountDown or below.
            Integer number = (Integer) msg.obj;
            if (--number <= 0) {
                closeSplash();
                return;
            }
            skipButton.setText(getString(getCountDownFormatId(), number));
            NeoStoreLog.debugWithTag(TAG, "countDown: number = %s", number);
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TYPE_COUNT_DOWN, number),
                    DateUtils.SECOND_IN_MILLIS);
        }
    }

    private void startCountDown(long delay) {
        NeoStoreLog.debugWithTag(TAG, "countDownStart: time = %s", delay);
        // Seconds round up so the button never shows 0 while time is left; a delay at or below
        // zero gives a count of zero or less, so the first tick closes, and sendMessageDelayed
        // treats a negative wait as zero.
        int seconds = (int) Math.ceil((double) delay / DateUtils.SECOND_IN_MILLIS);
        skipButton.setText(getString(getCountDownFormatId(), seconds));
        skipButton.setVisibility(View.VISIBLE);
        Message countDownMsg = handler.obtainMessage(MESSAGE_TYPE_COUNT_DOWN, seconds);
        // The first tick only waits for the part of a second left over.
        long delayTime = delay % DateUtils.SECOND_IN_MILLIS;
        NeoStoreLog.debugWithTag(TAG, "countDownStart: delayTime = %s", delayTime);
        // The countdown now owns closing, so the 2000 ms fallback is removed.
        handler.removeMessages(MESSAGE_TYPE_ANIMATION);
        handler.sendMessageDelayed(countDownMsg, delayTime);
    }

    /**
     * Static, holding the fragment weakly, so queued messages do not keep it alive; once it is
     * collected, messages are dropped.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashFragment> fragmentRef;

        public SplashHandler(SplashFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            SplashFragment splashFragment = fragmentRef.get();
            if (splashFragment != null) {
                splashFragment.handleCountDownMessage(msg);
            }
        }
    }

}
