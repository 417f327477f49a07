/*
 * Shows a grid of head banners for one resource variety and collects their statistics. onCreate
 * builds the presenter, the image options, a StatCache and the BannerAdapter. onCreateView
 * inflates the grid hidden and asks the presenter for banners, and showBanners reveals the grid
 * with the banner objects and their image URLs. Items are either ads, drawn by BannerHelper, or
 * other objects drawn from the URL at the same index, with a corner label for lotteries.
 * setShowBanner turns banner requests and per-item reporting on, and the StatCache is uploaded
 * whenever the view is destroyed.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.thememanager.ad.AdLoader;
import cn.dradaria.thememanager.base.BaseFragmentBigData;
import cn.dradaria.thememanager.presenter.HeadBannerPresenter;
import cn.dradaria.thememanager.util.BannerHelper;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.model.data.CornerType;
import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ui.adapter.GenericAdapter;
import cn.dradaria.thememanager.ui.view.ThemeGridView;
import cn.dradaria.thememanager.ui.view.ThemeImageBadger;
import cn.dradaria.thememanager.ui.viewinterface.PairView;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class HeadBannerFragment extends BaseFragmentBigData<HeadBannerPresenter, ResSetDataBean> implements
        PairView {
    /**
     * Read from the arguments in onCreate. It stays null when no arguments were set, and is then
     * passed as is to the presenter.
     */
    private ThemeDataTypes.ResourceType varietyType;
    private Activity activity;
    private HeadBannerPresenter bannerPresenter;
    /**
     * Controls both banner data requests and per-item reporting in getView; off until
     * setShowBanner(true).
     */
    private boolean showBanner = false;
    private BannerAdapter bannerAdapter;
    private DisplayImageOptions displayOptions;
    /**
     * Collects banner statistics passed to the presenter in getView. It is created in onCreate and
     * uploaded in onDestroyView.
     */
    private StatCache timer = null;
    private View rootView;
    /**
     * Placeholder from bg_image_default. bindBannerItem compares the shown drawable against it so
     * that images still showing it are retried.
     */
    private Drawable defaultDrawable;

    public static HeadBannerFragment newInstance(ThemeDataTypes.ResourceType varietyType) {
        HeadBannerFragment fragment = new HeadBannerFragment();
        Bundle arguments = new Bundle();
        // Stored as an Integer through putSerializable; onCreate reads it back with getInt, which
        // unboxes the same value.
        arguments.putSerializable("varietyType", varietyType.getType());
        fragment.setArguments(arguments);
        return fragment;
    }

    private class BannerViewHolder {
        public ThemeImageBadger banner;
    }

    public class BannerAdapter extends GenericAdapter<ResSetDataBean> {
        /**
         * Banner objects, which may be AdLoader or Lottery; the URL for each is at the same index
         * in links.
         */
        private ArrayList<Object> items = new ArrayList<Object>();
        private ArrayList<String> links = new ArrayList<String>();


        public void setData(ArrayList<Object> items, ArrayList<String> links) {
            // Both lists are kept by reference, not copied. Callers must notify the adapter
            // afterwards, as showBanners does.
            this.items = items;
            this.links = links;
        }

        @Override
        public int getCount() {
            // Two banners for two or three items, four for four or more
            int count = 0;
            // A single banner shows nothing, and with six items only the first four are shown.
            if (items.size() > 1 && items.size() < 4) {
                count = 2;
            } else if (items.size() >= 4) {
                count = 4;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BannerViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.font_item_banner, parent, false);
                holder = new BannerViewHolder();
                holder.banner = (ThemeImageBadger) convertView.findViewById(R.id.iv_banner);
                convertView.setTag(holder);
            } else {
                holder = (BannerViewHolder) convertView.getTag();
            }
            String link = null;
            // A missing or too-short URL list gives this slot a null link, which the image loader
            // shows as the placeholder.
            if (links == null || links.isEmpty() || links.size() <= position) {
                link = null;
            } else {
                link = links.get(position);
            }

            String oldUrl = (String) holder.banner.getTag();
            // Reporting runs when the URL recorded on this banner view is missing or differs from
            // the new one, and only after showBanner is on.
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(link)) {
                if (timer != null && showBanner) {
                    bannerPresenter.onBannerClick(timer, position, this);
                }
            }
            // Binding always uses the half-whole card type.
            bindBannerItem(ThemeDataTypes.CardType.HALF_WHOLE_BANNER, items.get(position), holder.banner, link, displayOptions);
            // The listener is replaced on every bind, so a reused view opens the detail for its
            // current position.
            holder.banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bannerPresenter.toBannerDetail(activity, position);
                }

            });
            return convertView;
        }
    }

    private void bindBannerItem(ThemeDataTypes.CardType cardType, Object item, ThemeImageBadger icon, String link,
                                DisplayImageOptions displayOptions) {
        // Ads are drawn entirely by BannerHelper. The return skips the corner label and URL tag
        // used for other items.
        if (item != null && item instanceof AdLoader) {
            AdLoader adLoader = (AdLoader) item;
            BannerHelper.showAd(getActivity(), cardType, icon, adLoader, displayOptions);
            return;
        }
        // Hides ad badges that a reused view may still show from an earlier ad.
        icon.setBannerAdVisibility(false, false);
        Drawable originDrawable = icon.getAppIcon().getDrawable();
        String tag = (String) icon.getAppIcon().getTag();
        // The image is reloaded when the view has no recorded URL, has a different one, or still
        // shows the default placeholder from a failed or pending load. A loaded image with an
        // unchanged URL is left alone.
        if (TextUtils.isEmpty(tag) || !tag.equals(link) || originDrawable.equals(defaultDrawable)) {
            ImageLoaderHelper.getInstance().displayImage(link, new ImageViewAware(icon.getAppIcon()),
                    displayOptions);
        }
        // Non-lottery items get a null corner type, which clears any label left on a reused view;
        // a null item keeps whatever corner is already set.
        if (item != null) {
            CornerType type = null;
            if (item instanceof Lottery) {
                Lottery lottery = (Lottery) item;
                type = new CornerType(lottery.getCornerText(), lottery.getState());
            }
            icon.setCornerType(type);
        }
        // Records the URL, so the next bind with the same link can skip reloading.
        icon.getAppIcon().setTag(link);
    }


    @Override
    public void showBanners(ArrayList<Object> banners, ArrayList<String> urls) {
        // A null or empty list leaves the grid as it was, still hidden if nothing was shown
        // before.
        if (banners == null || banners.isEmpty()) {
            return;
        }
        // Requests banner data only once showBanner is on.
        if (showBanner) {
            loadBannerData();
        }
        rootView.setVisibility(View.VISIBLE);
        bannerAdapter.setData(banners, urls);
        bannerAdapter.notifyDataSetChanged();
    }

    private void initDisplayOptions() {
        // Uses the activity kept by onAttach, so this must run after attach, as it does from
        // onCreate.
        defaultDrawable = activity.getResources().getDrawable(R.drawable.bg_image_default);
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(activity.getResources()
                        .getDimensionPixelOffset(R.dimen.common_image_corner_radius))).imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable).showImageOnLoading(defaultDrawable).build();
    }

    public void setShowBanner(boolean showBanner) {
        HeadBannerFragment.this.showBanner = showBanner;
        // Data is requested only when the root is already on screen. The adapter refresh rebinds
        // items so that getView can report them.
        if (rootView != null && rootView.isShown() && showBanner) {
            loadBannerData();
        }
        if (bannerAdapter != null && showBanner) {
            bannerAdapter.notifyDataSetChanged();
        }
    }

    public void refreshBanner() {
        if (bannerPresenter != null) {
            bannerPresenter.getBanners();
        }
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

    private void loadBannerData() {
        String type = "";
        // Only these three varieties map to a request type; any other variety sends an empty type.
        if (varietyType == ThemeDataTypes.ResourceType.RINGTONE) {
            type = "13";
        } else if (varietyType == ThemeDataTypes.ResourceType.WALLPAPER) {
            type = "9";
        } else if (varietyType == ThemeDataTypes.ResourceType.FONT) {
            type = "5";
        }
        requestData(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            varietyType = ThemeDataTypes.ResourceType.getType(bundle.getInt("varietyType"));
        }
        // Registered here and unregistered in onDestroy.
        bannerPresenter = new HeadBannerPresenter(getActivity(), this, varietyType);
        bannerPresenter.register();
        initDisplayOptions();
        timer = new StatCache();
        bannerAdapter = new BannerAdapter();
        bannerAdapter.setTypedListener(dataLoader);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.font_layout_banner_gridview, container, false);
        ThemeGridView gridView = (ThemeGridView) rootView.findViewById(R.id.font_banner_grid);
        gridView.setAdapter(bannerAdapter);
        // Stays hidden until showBanners receives a non-empty list.
        rootView.setVisibility(View.GONE);
        // Asks for banners as soon as the grid and adapter are connected.
        refreshBanner();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerPresenter.unregister();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uploads the collected statistics each time the view is torn down; the StatCache itself
        // lasts as long as the fragment.
        stopTimer();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.uploadVariety();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
