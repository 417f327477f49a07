package cn.dradaria.thememanager.presenter;

import android.content.Context;

import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.UsingRingPathInfo;
import cn.dradaria.thememanager.ui.viewinterface.SelectionListener;
import cn.dradaria.thememanager.ringtone.PlayRingHelper;
import cn.dradaria.thememanager.ringtone.RingMatcher;
import cn.dradaria.thememanager.ringtone.SetRingHelper;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SystemRingListPresenter implements Presenter {
    private SelectionListener view;
    private RingMatcher currentRing;
    private PlayRingHelper ringManager;
    private SetRingHelper ringOperator;

    public SystemRingListPresenter(Context context, SelectionListener view,
            PlayRingHelper.PlayStateListener stateListener) {
        this.view = view;
        // ringOperationCallback is a field initializer, so it is already set when the constructor
        // body runs.
        ringManager = new PlayRingHelper(context);
        ringManager.setListener(stateListener);
        ringOperator = new SetRingHelper(context);
        ringOperator.setCallback(ringOperationCallback);
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    /**
     * Only plays the ring as a preview; applying goes through applyRing.
     */
    public void setRingtone(LocalRing ring) {
        ringManager.play(ring.getRingPath());
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void applyRing(LocalRing localRing) {
        ringOperator.showApplyRingDialog(localRing);
    }

    public void queryUsingRing() {
        LocalRing.getCurrentUsingRing("MyRingPresenter_GET_IS_USING_RING" + this.toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "MyRingPresenter_GET_IS_USING_RING")
    public void onGetUsingRingPath(UsingRingPathInfo ringInfo) {
        // A null result keeps the previous currentRing.
        if (ringInfo != null) {
            currentRing = new RingMatcher(ringInfo);
            view.onSelected(currentRing);
        }
    }

    public void loadRingList() {
        // Only stops preview playback; no list is requested here.
        ringManager.stopPlaying();
    }

    private SetRingHelper.ApplyCallback ringOperationCallback =
            new SetRingHelper.ApplyCallback() {
                @Override
                public void onApplied() {
                    // Re-query so the view marks the newly applied ring as in use.
                    queryUsingRing();
                }

                @Override
                public void onResult(int isSuccess, LocalRing localRing) {
                }
            };

}
