/*
 * Shows a looping, auto-scrolling banner pager filled from presenter results, and records ad
 * impressions and exposure statistics as pages are bound or selected. onCreate makes the presenter
 * and the stat cache. onCreateView registers the presenter, hides the root, wires page selection
 * and calls requestAdItems. showBanners later reveals the root and installs a new BannerAdapter.
 * Scrolling starts in onStart and stops in onStop and onDestroyView, and onDestroyView also
 * uploads cached exposure events before unregistering the presenter. The externally set autoPlay
 * flag gates requestData("1"), dataLoader dispatch and exposure reports.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.thememanager.base.BaseFragmentBigData;
import cn.dradaria.thememanager.presenter.BannerAutoPlayPresenter;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.model.data.CornerType;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.view.LoopPagerAdapter;
import cn.dradaria.thememanager.ui.view.LooperBannerViewPager;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.thememanager.ui.viewinterface.AutoPlayBannerView;
import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class BannerAutoPlayFragment extends
        BaseFragmentBigData<BannerAutoPlayPresenter, ResSetDataBean> implements
        AutoPlayBannerView {

    /**
     * Created in onCreate, handed to reportBannerExposure while pages are bound, and uploaded by
     * releaseAutoPlay when the view is destroyed.
     */
    private StatCache autoPlayController = null;
    /**
     * Defaults to off; while false no requestData("1") call, dataLoader dispatch or exposure
     * report happens.
     */
    private boolean autoPlay = false;

    /**
     * Set in onAttach; showBanners does nothing while it is null, and it is the context for every
     * banner item view.
     */
    private Activity activity;
    private LooperBannerViewPager bannerPager;
    private DisplayImageOptions imageOptions;
    private BannerAdapter adapter;
    private View rootView;

    /**
     * A null result leaves the root GONE and the old adapter in place; each non-null result
     * replaces the adapter outright rather than merging pages.
     */
    @Override
    public void showBanners(ArrayList<ResSetDataBean> result) {
        if (activity == null) {
            return;
        }
        if (result == null) {
            return;
        }
        if (autoPlay) {
            requestData("1");
        }
        rootView.setVisibility(View.VISIBLE);
        adapter = new BannerAdapter(result);
        adapter.setListener(dataLoader);
        bannerPager.setAdapter(adapter);

    }

    /**
     * The flag is stored even before the view exists; the immediate request is sent only when
     * rootView exists and is currently shown, otherwise showBanners sends it later.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (rootView == null) {
            return;
        }
        if (rootView.isShown()) {
            if (autoPlay) {
                requestData("1");
            }
        }
    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, which registers it and asks it for ad
        // items.
        presenter = new BannerAutoPlayPresenter(this, getActivity());
        autoPlayController = new StatCache();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
      // Paired with unregister in onDestroyView, so each created view registers exactly once.
      presenter.register();
        rootView = inflater.inflate(R.layout.banner_fragment, container, false);

        bannerPager = (LooperBannerViewPager) rootView
                .findViewById(R.id.looper_layout);
        // Kept hidden until showBanners receives a non-null result.
        rootView.setVisibility(View.GONE);
        bannerPager
                .addPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // Passes the real item index, which matches the integer tag bindBadger put
                        // on the page view, so notifyPageShown can find it.
                        notifyPageShown(bannerPager.getRealCurrentItem());
                    }
                });
        presenter.requestAdItems();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events are uploaded first, while the presenter is still registered and the pager
        // reference still set.
        releaseAutoPlay();
        presenter.unregister();
        stopAutoPlay();
    }

    @Override
    public void onStart() {
        super.onStart();
        startAutoPlay();
    }

    @Override
    public void onStop() {
        // Scrolling stops before the superclass stop runs, so no page change fires while the
        // fragment is stopping.
        stopAutoPlay();
        super.onStop();
    }

    /**
     * Null-safe because onStart can run without a created view; the same guard lets stopAutoPlay
     * be called twice from onStop and onDestroyView.
     */
    public void startAutoPlay() {
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    public void stopAutoPlay() {
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * The page is found by its integer tag; only a page carrying an AdLoader under banner_tag
     * records an impression, and non-ad pages have that tag cleared during binding.
     */
    private void notifyPageShown(int position) {
        final View rootView = bannerPager.getViewPager().findViewWithTag(
                position);
        if (rootView != null) {
            Object tag = rootView.getTag(R.id.banner_tag);
            if (tag != null && tag instanceof AdLoader) {
                ((AdLoader) tag).recordImpression(rootView);
            }
        }
    }

    /**
     * Built lazily once and shared by ad and normal pages; the same default drawable covers empty
     * URIs, failures and the loading state.
     */
    private DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .showImageForEmptyUri(R.drawable.bg_image_default)
                    .showImageOnFail(R.drawable.bg_image_default)
                    .showImageOnLoading(R.drawable.bg_image_default)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
        }
        return imageOptions;
    }

    /**
     * Each page gets a new ThemeImageBadger whose icon stretches with FIT_XY; bindItemView casts
     * items to ResSetDataBean.
     */
    private class BannerAdapter extends LoopPagerAdapter {

        public BannerAdapter(List<ResSetDataBean> data) {
            super(data);
        }

        public ThemeImageBadger obtainItemView(int position, int viewType) {
            ThemeImageBadger bagger = new ThemeImageBadger(activity);
            bagger.getAppIcon().setScaleType(ImageView.ScaleType.FIT_XY);
            return bagger;
        }

        @Override
        public View createItemView(int position, int viewType) {
            return obtainItemView(position, viewType);
        }

        @Override
        public void bindItemView(View view, Object item, int viewType,
                final int position) {
            bindBadger((ThemeImageBadger) view, (ResSetDataBean) item,
                    viewType, position);
        }

        public void bindBadger(final ThemeImageBadger bagger,
                final ResSetDataBean banner, int viewType, final int position) {
            // This position tag is what notifyPageShown uses to look the page up.
            bagger.setTag(position);
            final View adCornerMask = bagger
                    .findViewById(R.id.iv_banner_ad_corner_mask);
            // The ad corner mask is reset to hidden on every bind, whatever the banner type.
            adCornerMask.setVisibility(View.GONE);
            if (banner.getResSetCategory() == ThemeDataTypes.ResourceLinkType.ADVERTISEMENT) {
                // For advertisement entries the extra is cast to AdLoader, so any other extra type
                // throws ClassCastException here.
                final AdLoader adLoader = (AdLoader) banner.getExtra();

                BannerHelper.showAd(activity,
                        ThemeDataTypes.CardType.AUTO_PLAY_BANNER, bagger,
                        adLoader, getImageOptions());
                // For ad type 0 the page at position 0 records its impression while being bound;
                // other pages record theirs in notifyPageShown when selected.
                if (adLoader.getAdType() == 0) {
                    if (position == 0) {
                        adLoader.recordImpression(bagger);
                    }
                }
            } else {
                bagger.setBannerAdVisibility(false, false);
                // Clearing banner_tag makes notifyPageShown skip this page.
                bagger.setTag(R.id.banner_tag, null);
                bagger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onBannerClick(getActivity(), position);
                    }
                });
                // The page position is written into the where-bean before dispatch so the
                // dispatched data carries it.
                banner.getResWhereBean().setPosition(position);
                if (autoPlay) {
                    dataLoader.dispatch(banner);
                }
                ImageLoaderHelper.getInstance().displayImage(
                        banner.getThumbUrl(), bagger.getAppIcon(),
                        getImageOptions());
                Object extra = banner.getExtra();
                // Corner and exposure handling run only when there is an extra; an extra that is
                // not a Lottery sets a null corner.
                if (extra != null) {
                    CornerType c = null;
                    if (extra instanceof Lottery) {
                        Lottery lottery = (Lottery) extra;
                        c = new CornerType(lottery.getCornerText(),
                                lottery.getState());
                    }
                    bagger.setCornerType(c);
                    if (autoPlay) {
                        if (autoPlayController != null) {
                            // Exposure is reported only with autoPlay on, a stat cache present and
                            // a non-empty thumbnail URL.
                            if (!TextUtils.isEmpty(banner.getThumbUrl())) {
                                presenter.reportBannerExposure(
                                        autoPlayController, position);
                            }
                        }
                    }
                }
            }
        }

    }

    private void releaseAutoPlay() {
        if (autoPlayController != null) {
            autoPlayController.uploadEvent();
        }
    }

}
