/*
 * Shows a theme's preview images in a swipeable pager and opens a full-screen screenshot view when
 * one is tapped. The owner calls setThemeType and setHue, then setUrls once the view exists;
 * setUrls builds a BannerPagerAdapter, and the pager asks it for pages. Each page starts an image
 * load through ImageLoaderHelper with display options built once and then reused. When a load
 * finishes, ActivityPaletteListener paints the container, the action bar and, on Lollipop and
 * later, the status bar. The adapter, the click handler and the listener all read the fragment's
 * themeUrls and themeType fields.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.ui.activity.ThemeScreenShotActivity;
import cn.dradaria.thememanager.ui.transformer.CoverModeTransformer;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ScrollBannerFragment extends BaseFragment {
    private BannerPagerAdapter adapter = null;

    private ViewPager bannerPager;
    private ArrayList<String> themeUrls;
    private float hue;
    private ThemeSource themeType;
    private FrameLayout container;

    /**
     * Starts an asynchronous load of imageUrl into iv. The listener always receives the first URL
     * in themeUrls, whichever page is loading. Because a page only exists for a valid position,
     * the list is non-empty whenever this runs.
     */
    private void loadImage(ImageView iv, String imageUrl) {

        ThemeLog.infoAlways("ScrollBannerFragment", "displayImage localHue = " + hue);
        ThemeLog.infoAlways("ScrollBannerFragment", "displayImage imageUrl = " + imageUrl);

        ImageLoaderHelper.getInstance().displayImage(
                imageUrl,
                new ImageViewAware(iv), buildDisplayOptions(), new ActivityPaletteListener(getActivity(), container, bannerPager, themeUrls.get(0),
                        hue));
    }

    /**
     * Kept static, with only weak references to the activity and views, so a load that is still in
     * flight does not hold a destroyed screen in memory.
     */
    private static class ActivityPaletteListener extends SimpleImageLoadingListener {

        private WeakReference<String> stringRef;
        private WeakReference<Activity> activityRef;
        private WeakReference<FrameLayout> layoutRef;
        private WeakReference<ViewPager> pagerRef;
        private WeakReference<Float> hueRef;

        public ActivityPaletteListener(Activity activity, FrameLayout lay, ViewPager pager, String firstUrl, float hue) {
            activityRef = new WeakReference<>(activity);
            stringRef = new WeakReference<>(firstUrl);
            layoutRef = new WeakReference<>(lay);
            pagerRef = new WeakReference<>(pager);
            hueRef = new WeakReference<>(hue);
        }

        /**
         * The colour painted is always Color.BLACK, whatever bitmap was loaded.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            int localHue = Color.BLACK;
            showPaletteColor(localHue);
        }

        /**
         * Paints the banner container first. The action bar and window are changed only when the
         * host is a BaseFragmentActivity; any other host returns right after the container.
         */
        private void showPaletteColor(int localHue) {
            ThemeLog.infoAlways("ScrollBannerFragment", "showPaletteColor hue = " + localHue);
            layoutRef.get().setBackgroundColor(localHue);
            Activity act = activityRef.get();

            if (!(act instanceof BaseFragmentActivity)) {
                return;
            }

            ActionBar ab = ((BaseFragmentActivity) act).getSupportActionBar();
            if (ab != null) {
                ab.setBackgroundDrawable(new ColorDrawable(localHue));
            }
            // setStatusBarColor needs API 21. The status bar only draws that colour when
            // FLAG_TRANSLUCENT_STATUS is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = act.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(localHue);
            }
        }
    }

    private DisplayImageOptions displayOptions;

    private ImageSize imageSize;

    /**
     * Built on the first call and then cached, so themeType must be set before the first page
     * loads. Later changes to themeType do not change disk caching.
     */
    private DisplayImageOptions buildDisplayOptions() {
        if (displayOptions == null) {
            boolean cacheDisk = true;
            // Images for DEFAULT and PREDEFINED themes are kept in memory only. Every other
            // source, ONLINE included, is also written to the disk cache.
            if (themeType == ThemeSource.DEFAULT || themeType == ThemeSource.PREDEFINED) {
                cacheDisk = false;
            } else {
                cacheDisk = true;
            }
            // With no activity attached the placeholder stays null. The loading, empty-URI and
            // failure states then show no placeholder drawable.
            ColorDrawable defaultDrawable = null;
            Activity activity = getActivity();
            if (activity != null) {
                defaultDrawable = new ColorDrawable(getResources().getColor(R.color.grid_item_default_color));
            }
            displayOptions =
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(cacheDisk)
                            .showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable)
                            .showImageOnLoading(defaultDrawable).bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.EXACTLY).build();
        }
        return displayOptions;
    }

    public void setHue(float mHue) {
        hue = mHue;
    }

    /**
     * Does nothing until onCreateView has created the pager.
     */
    public void selectPage(int currentPageIndex) {
        if (null != bannerPager) {
            bannerPager.setCurrentItem(currentPageIndex);
        }
    }

    public void setThemeType(ThemeSource type) {
        themeType = type;
    }

    /**
     * Ignored while the fragment is detached or when urls is null. Each accepted call replaces the
     * adapter, so the pager rebuilds all of its pages.
     */
    public void setUrls(ArrayList<String> urls) {
        if (getActivity() == null) {
            return;
        }

        if (urls == null) {
            return;
        }
        themeUrls = urls;
        adapter = new BannerPagerAdapter(themeUrls);
        bannerPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive. Nearby images are therefore
        // not reloaded on every swipe.
        bannerPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Derives a target image size from the display and a dimension resource. For example, if
        // the dimension resolves to 400px on a 1000x2000 display, ratio = 400 / 2000 * 0.8 = 0.16
        // and the size becomes 160x320.
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        float preWidth = getResources().getDimension(R.dimen.nt_358_dp);
        float ratio = preWidth / h * 0.8f;
        imageSize = new ImageSize((int) (w * ratio), (int) (h * ratio));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_scroll_banner, container, false);
        this.container = (FrameLayout) layoutView.findViewById(R.id.container);

        bannerPager = (ViewPager) layoutView.findViewById(R.id.scrollerbanner);
        //handle the overscroll mode.
        bannerPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //set transformer
        bannerPager.setPageTransformer(true, new CoverModeTransformer(bannerPager));

        //forward touch event from this container to inner pager.
        this.container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return bannerPager.dispatchTouchEvent(event);
            }
        });
        // adapter is null until setUrls has run. When the view is recreated, this reattaches the
        // adapter that already exists.
        bannerPager.setAdapter(adapter);
        return layoutView;
    }

    /**
     * Each page is a bare ImageView, and that view is also the key object that instantiateItem
     * returns. This is why isViewFromObject can compare with equals.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        public BannerPagerAdapter(ArrayList<String> url) {
            urls = url;
        }

        /**
         * Creates the page, starts its image load and adds it to the pager's container before it
         * is returned. The click handler keeps the page position in the final parameter.
         */
        public View createItemView(final ViewGroup container, final int position) {
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(params);
            loadImage(iv, urls.get(position));
            container.addView(iv);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap can arrive while the host is finishing or already destroyed. Starting
                    // an activity from it then is skipped, and the tap is only logged.
                    if (getActivity() == null || getActivity().isFinishing()
                            || getActivity().isDestroyed()) {
                        ThemeLog.infoAlways("ScrollBannerFragment", "go to ThemeScreenShotActivity, but currentActivity is not exist");
                        return;
                    }

                    if (themeType == ThemeSource.ONLINE) {
                        StatisticsHelper.onEvent(getActivity(), "TapOnlineThemeDetailPreview");
                    } else {
                        StatisticsHelper.onEvent(getActivity(), "TapLocalThemeDetailPreview");
                    }

                    ThemeLog.infoAlways("ScrollBannerFragment", "go to ThemeScreenShotActivity");
                    Intent intent = new Intent(getActivity(), ThemeScreenShotActivity.class);
                    // The extras pass the host's toString, the tapped index, the full URL list and
                    // the theme source. This lets the screenshot screen open on the same image.
                    intent.putExtra("ACTIVITY_HASH", getActivity().toString());
                    intent.putExtra("INDEX", position);
                    intent.putExtra("URLS", themeUrls);
                    intent.putExtra("THEME_TYPE", themeType);
                    startActivity(intent);

                    // Called right after startActivity so that the zoom-in and fade-out animations
                    // replace the default transition.
                    getActivity().overridePendingTransition(R.anim.zoomin, android.R.anim.fade_out);

                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ThemeLog.infoAlways("ScrollBannerFragment", "destroyItem " + object.toString());
            // The drawable and background are cleared before removal, so the discarded page
            // releases its bitmap.
            ImageView iv = (ImageView) object;
            iv.setImageDrawable(null);
            iv.setBackgroundColor(Color.TRANSPARENT);

            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports zero pages until a URL list has been supplied.
            if (null == urls) {
                return 0;
            }
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        private ArrayList<String> urls;
    }

}
