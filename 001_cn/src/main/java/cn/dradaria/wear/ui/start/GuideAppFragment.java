/*
 * Fragment for the guide's app step: it places four recommendation slots around two animated
 * circles and fills them from an AppQueue the presenter delivers through showResultList. The user
 * can refill the slots with the change view or tap a slot to start that app's download.
 * onCreateView attaches a GuideAppPresenter, finds the views and posts the entrance animation so
 * it runs after layout. topicApps and lastApps point at the same queue, so binding, tapping and
 * the change button all consume one shared sequence of apps, and the change button resets the
 * queue once it is empty.
 */
package cn.dradaria.wear.ui.start;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppQueue;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.DownloadStatus;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.presenter2.GuideAppPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.view.interpolator.CubicBezierInterpolator;
import cn.dradaria.wear.view.guide.GuideAppLayout;
import cn.dradaria.wear.view.guide.GuideAppView;
import cn.dradaria.wear.view.guide.GuideChangeView;
import cn.dradaria.wear.viewinterface.ResultListView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideAppFragment extends BaseFragment<BasePresenter> implements View.OnClickListener, ResultListView {
    private GuideChangeView changeView;
    private RelativeLayout circleLayout2;
    private RelativeLayout circleLayout3;
    private GuideAppLayout appLayout2;
    private GuideAppLayout appLayout3;
    private ImageView circleImage2;
    private ImageView circleImage3;
    /**
     * Holds the slots in the order iv_recommend_app_1 to _4; onClick relies on this order when it
     * maps a view id to an index.
     */
    private List<GuideAppView> recommendViews;
    /**
     * Both fields are assigned the same queue in showResultList and on reset, so a poll through
     * either one removes the app for both.
     */
    private AppQueue topicApps;
    private AppQueue lastApps;
    /**
     * Stays true until the first non-empty result is bound; while it is true, bindRecommendApp
     * shows slots without the fade-in animation.
     */
    private boolean firstLoad = true;
    /**
     * Loaded on the first tap of an app that is not idle, then reused for later taps.
     */
    private Animation shakeAnimation = null;
    /**
     * Puts the default image in place when a load starts and the bitmap when it completes; after a
     * failure or cancel, the default image stays.
     */
    private ImageLoadingListener imageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ((ImageView) view).setImageResource(R.drawable.ns_default_img);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView) view).setImageBitmap(loadedImage);
        }
    };

    /**
     * Builds a 200 ms scale step on both axes with the same curve and duration, so the view scales
     * evenly from one value to the other.
     */
    private AnimatorSet createScaleAnimator(View view, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", new float[]{from, to});
        scaleXAnimator.setInterpolator(new CubicBezierInterpolator(0.3f, 0.1f, 0.3f, 1.0f));
        scaleXAnimator.setDuration(200);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", new float[]{from, to});
        scaleYAnimator.setInterpolator(new CubicBezierInterpolator(0.3f, 0.1f, 0.3f, 1.0f));
        scaleYAnimator.setDuration(200);
        set.playTogether(scaleXAnimator, scaleYAnimator);
        return set;
    }

    /**
     * Builds a download task from the app currently in the tapped slot, then pulls the next app
     * from the shared queue to take that slot. The task stays bound to the tapped app, so the
     * download started below is for that app, not for the replacement shown in the slot.
     */
    private void onRecommendAppClick(GuideAppView recommend) {
        Animation hideAnim = AnimationUtils.loadAnimation(AppContext.getApplication(), R.anim.alpha_anim);
        AppInfoBean clickAppInfo = (AppInfoBean) recommend.getTag();
        if (clickAppInfo != null) {
            AppDownloadTask clickRequester = new AppItem(clickAppInfo).getUpdateItem().bindDownloadInfo();
            AppItem item = this.lastApps.poll();
            if (item != null) {
                clickAppInfo = item.getAppInfo();
            } else if (clickRequester.getStatus() != DownloadStatus.STATUS_IDL) {
                if (this.shakeAnimation == null) {
                    this.shakeAnimation = AnimationUtils.loadAnimation(AppContext.getApplication(), R.anim.shake_anim);
                }
                recommend.startAnimation(this.shakeAnimation);
                ToastUtils.showToast(R.string.has_downloaded, Toast.LENGTH_SHORT);
                return;
            }
            ImageLoaderManager.getInstance().displayImage(clickAppInfo.getDetail().getIcon().getUrl(), recommend.getGuideAppIconView(), CommonUtils.getDefaultImageOptions(AppContext.getApplication()), this.imageListener);
            recommend.setGuideAppName(clickAppInfo.getAppName());
            recommend.setTag(clickAppInfo);
            recommend.startAnimation(hideAnim);
            // A replacement is shown even when the tapped app was not idle, but the download and
            // the install exhibition report happen only for an idle task.
            if (clickRequester.getStatus() == DownloadStatus.STATUS_IDL) {
                DownloadManager.getInstance().addAndStartTask(clickRequester);
                ExhibitionStatUtils.reportExhibitionByName(getActivity(), ExhibitionType.GUIDE + "_INSTALL");
            }
        }
    }

    private void bindRecommendApp(GuideAppView appView, AppQueue apps) {
        // The size is checked on topicApps but polled from apps; callers always pass topicApps. If
        // the queue runs out partway through, later slots are set to GONE.
        if (this.topicApps.getSize() > 0) {
            AppItem item = apps.poll();
            AppInfoBean bean = item.getAppInfo();
            NeoStoreLog.debugWithTag("GuideAppFragment", "showTopicAppList app name: " + bean.getAppName());
            ImageLoaderManager.getInstance().displayImage(bean.getDetail().getIcon().getUrl(), appView.getGuideAppIconView(), CommonUtils.getDefaultImageOptions(AppContext.getApplication()), this.imageListener);
            appView.setGuideAppName(bean.getAppName());
            appView.setVisibility(View.VISIBLE);
            appView.setTag(bean);
            // Later bindings, from the change view, fade in after a 300 ms offset; the first
            // binding appears without animation.
            if (!this.firstLoad) {
                Animation showAnim = AnimationUtils.loadAnimation(AppContext.getApplication(), R.anim.alpha_anim);
                showAnim.setStartOffset(300);
                appView.startAnimation(showAnim);
            }
            // Each bound slot reports one exposure with its ids, a fixed location label and its
            // source, and registers the slot's icon view for ad exposure.
            Map<String, Object> data = new HashMap<>();
            UpdateItem updateItem = item.getUpdateItem();
            data.put("softItemId", updateItem.getVersionBean().getSoftItemId());
            data.put("softId", bean.getSoftId());
            data.put("where", "\u5f15\u5bfc\u9875_\u661f\u7a7a");
            data.put("source", updateItem.getVersionBean().getSource());
            BigDataReporter.reportAppExposure(data, updateItem.generateProperty().toString());
            AdManagerProxy.exposeAd(bean, appView, R.id.iv_guide_app);
            return;
        }
        appView.setVisibility(View.GONE);
    }

    /**
     * Registers this fragment as the click listener for the change view and all four slots, and
     * gives each slot a fixed angle through setAngle.
     */
    private void initViews(View rootView) {
        this.changeView = (GuideChangeView) rootView.findViewById(R.id.iv_change);
        this.circleLayout2 = (RelativeLayout) rootView.findViewById(R.id.rl_circle_2);
        this.circleLayout3 = (RelativeLayout) rootView.findViewById(R.id.rl_circle_3);
        this.appLayout2 = (GuideAppLayout) rootView.findViewById(R.id.gal_circle_2);
        this.appLayout3 = (GuideAppLayout) rootView.findViewById(R.id.gal_circle_3);
        this.circleImage2 = (ImageView) rootView.findViewById(R.id.iv_circle_2);
        this.circleImage3 = (ImageView) rootView.findViewById(R.id.iv_circle_3);
        GuideAppView recommend1 = (GuideAppView) rootView.findViewById(R.id.iv_recommend_app_1);
        GuideAppView recommend2 = (GuideAppView) rootView.findViewById(R.id.iv_recommend_app_2);
        GuideAppView recommend3 = (GuideAppView) rootView.findViewById(R.id.iv_recommend_app_3);
        GuideAppView recommend4 = (GuideAppView) rootView.findViewById(R.id.iv_recommend_app_4);
        recommend1.setAngle(210.0f);
        recommend2.setAngle(45.0f);
        recommend3.setAngle(310.0f);
        recommend4.setAngle(150.0f);
        this.recommendViews = new ArrayList<>();
        this.recommendViews.add(recommend1);
        this.recommendViews.add(recommend2);
        this.recommendViews.add(recommend3);
        this.recommendViews.add(recommend4);
        this.changeView.setOnClickListener(this);
        recommend1.setOnClickListener(this);
        recommend2.setOnClickListener(this);
        recommend3.setOnClickListener(this);
        recommend4.setOnClickListener(this);
    }

    /**
     * The change view and both circle images start invisible, so they appear only through the
     * entrance fade. Posting to the view's queue defers the animation until after layout, when the
     * widths it reads are non-zero.
     */
    private void prepareEntrance() {
        this.changeView.setAlpha(0.0f);
        this.circleImage2.setAlpha(0.0f);
        this.circleImage3.setAlpha(0.0f);
        this.changeView.post(new Runnable() {
            @Override
            public void run() {
                GuideAppFragment.this.playEntranceAnimation();
            }
        });
    }

    /**
     * Each call consumes up to four apps. For example, a queue of six fills four slots; the next
     * change fills two slots and hides the other two, because the size check then sees zero.
     */
    private void showTopicApps() {
        NeoStoreLog.debugWithTag("GuideAppFragment", "showTopicAppList");
        for (GuideAppView appView : this.recommendViews) {
            bindRecommendApp(appView, this.topicApps);
        }
    }

    /**
     * Plays the bounce and fade of the change view and both circles together, with the third
     * circle delayed 50 ms, so the whole set ends after 1250 ms. Each circle's app layout gets a
     * radius of half its circle image's width (150 for a 300 pixel image) and is then started.
     */
    private void playEntranceAnimation() {
        ObjectAnimator changeAlpha = ObjectAnimator.ofFloat(this.changeView, "alpha", new float[]{0.0f, 1.0f}).setDuration(100);
        changeAlpha.setInterpolator(new LinearInterpolator());
        AnimatorSet changeAnimator = createBounceAnimator(this.changeView);
        ObjectAnimator circle2Alpha = ObjectAnimator.ofFloat(this.circleImage2, "alpha", new float[]{0.0f, 1.0f}).setDuration(150);
        circle2Alpha.setInterpolator(new LinearInterpolator());
        AnimatorSet circle2Animator = createBounceAnimator(this.circleLayout2);
        ObjectAnimator circle3Alpha = ObjectAnimator.ofFloat(this.circleImage3, "alpha", new float[]{0.0f, 1.0f}).setDuration(150);
        circle3Alpha.setInterpolator(new LinearInterpolator());
        circle3Alpha.setStartDelay(50);
        AnimatorSet circle3Animator = createBounceAnimator(this.circleLayout3);
        circle3Animator.setStartDelay(50);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(changeAnimator, changeAlpha, circle2Animator, circle2Alpha, circle3Animator, circle3Alpha);
        set.start();
        this.appLayout2.setRadius(this.circleImage2.getWidth() / 2);
        this.appLayout3.setRadius(this.circleImage3.getWidth() / 2);
        this.appLayout2.start();
        this.appLayout3.start();
    }

    /**
     * Six 200 ms steps played in sequence make a 1200 ms bounce whose overshoot shrinks (0.8,
     * 1.03, 0.93, 1.02, 0.96, 1.01) and settles at 1.0. The pivot is taken from the current size,
     * so the target must already be laid out.
     */
    public AnimatorSet createBounceAnimator(View target) {
        target.setPivotX((float) (target.getWidth() / 2));
        target.setPivotY((float) (target.getHeight() / 2));
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(
                createScaleAnimator(target, 0.8f, 1.03f),
                createScaleAnimator(target, 1.03f, 0.93f),
                createScaleAnimator(target, 0.93f, 1.02f),
                createScaleAnimator(target, 1.02f, 0.96f),
                createScaleAnimator(target, 0.96f, 1.01f),
                createScaleAnimator(target, 1.01f, 1.0f)
        );
        return set;
    }

    /**
     * This fragment does not use the progress and message callbacks of ResultListView.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void showMessage(String message) {
    }

    /**
     * The success flag is not read. An empty queue is stored but binds nothing and leaves
     * firstLoad true, so the first non-empty load still appears without a fade.
     */
    @Override
    public void showResultList(boolean success, AppQueue topicApps) {
        this.topicApps = topicApps;
        this.lastApps = topicApps;
        if (this.topicApps.getSize() > 0) {
            showTopicApps();
            this.firstLoad = false;
        }
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onClick(View view) {
        // Slot ids map to recommendViews indices 0 to 3. The change view does nothing until a
        // result has arrived; when the queue is empty, it resets the queue and points lastApps at
        // it again before rebinding.
        switch (view.getId()) {
            case R.id.iv_recommend_app_1:
                onRecommendAppClick(this.recommendViews.get(0));
                return;
            case R.id.iv_recommend_app_2:
                onRecommendAppClick(this.recommendViews.get(1));
                return;
            case R.id.iv_recommend_app_3:
                onRecommendAppClick(this.recommendViews.get(2));
                return;
            case R.id.iv_recommend_app_4:
                onRecommendAppClick(this.recommendViews.get(3));
                return;
            case R.id.iv_change:
                if (this.topicApps != null) {
                    if (this.topicApps.getSize() <= 0) {
                        this.topicApps.reset();
                        this.lastApps = this.topicApps;
                    }
                    showTopicApps();
                    this.changeView.startChange();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_app, container, false);
        // The presenter is attached before initViews runs, and the location exposure is reported
        // once each time the view is created.
        this.presenter = new GuideAppPresenter(this);
        this.presenter.onAttach();
        initViews(rootView);
        prepareEntrance();
        Map<String, Object> data = new HashMap<>();
        data.put("where", "\u5f15\u5bfc\u9875_\u661f\u7a7a");
        BigDataReporter.reportPositionExposure(data);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.changeView != null) {
            this.changeView.release();
        }
        if (this.appLayout2 != null) {
            this.appLayout2.release();
        }
        if (this.appLayout3 != null) {
            this.appLayout3.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.changeView.resume();
    }
}
