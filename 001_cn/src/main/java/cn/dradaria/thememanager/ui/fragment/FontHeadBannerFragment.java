/*
 * Shows a small grid of font banners whose data a FontHeadBannerPresenter requests once the view
 * exists and then returns through onResult. The inner BannerCallback adapter holds the items and
 * image urls and loads each image at a fixed, rounded size with a shared placeholder. It calls
 * presenter.exposeBanner when a cell is bound to a new url, and passes taps to
 * presenter.onBannerClick. The whole view stays GONE until a result with more than one item
 * arrives. activity is captured in onAttach and used for resources and inflation; presenter and
 * imageLoadTask are created in onCreate.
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
import android.widget.ImageView;

import cn.dradaria.thememanager.base.BaseFragmentBigData;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.presenter.FontHeadBannerPresenter;
import cn.dradaria.thememanager.ui.adapter.GenericAdapter;
import cn.dradaria.thememanager.ui.view.ThemeGridView;
import cn.dradaria.thememanager.ui.viewinterface.ResultListener;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class FontHeadBannerFragment extends BaseFragmentBigData<FontHeadBannerPresenter, ResSetDataBean>
        implements ResultListener {

    public static final String TAG2 = "FontHeadBannerFragment";

    /**
     * The grid's adapter, created in onCreateView and filled by onResult.
     */
    private BannerCallback adapter;
    private View bannerView;

    private int imageWidth = 0;
    private int imageHeight = 0;

    private ImageSize imageSize = null;
    private DisplayImageOptions displayOptions;
    private Drawable defaultDrawable;

    /**
     * Created in onCreate. getView reports exposures only while it is non-null, and cancelLoading
     * calls its uploadVariety when the view is destroyed.
     */
    private StatCache imageLoadTask = null;

    /**
     * Relies on activity from onAttach, which Android calls before onCreate.
     */
    private void initImageOptions() {
        imageWidth = activity.getResources().getDimensionPixelOffset(R.dimen.nt_164_dp);
        imageHeight = activity.getResources().getDimensionPixelOffset(R.dimen.nt_87_dp);

        imageSize = new ImageSize(imageWidth, imageHeight);

        // Also kept in a field so that getView can tell whether a cell still shows this
        // placeholder.
        defaultDrawable = getActivity().getResources().getDrawable(R.drawable.bg_image_default);

        // Gives rounded corners, the placeholder for loading, empty and failed urls, disk and
        // memory caching, RGB_565 at two bytes per pixel with no alpha, and exact scaling to
        // imageSize.
        displayOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(activity.getResources().
                        getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Created in onCreate, so it is null before that.
     */
    private FontHeadBannerPresenter presenter;

    private void cancelLoading() {
        if (imageLoadTask != null) {
            imageLoadTask.uploadVariety();
        }
    }

    @Override
    public void onResult(ArrayList<Object> loadList, ArrayList<String> imageUrls) {

        // A null list is replaced by an empty one so that the size check and the adapter receive a
        // list; imageUrls is passed on as it arrives.
        if (loadList != null) {
            ThemeLog.info(TAG2, "showBanners size: " + loadList.size());
        } else {
            loadList = new ArrayList<Object>();
        }

        // With no items or one item the banner stays hidden. Once shown, it is not hidden again
        // here.
        if (loadList.size() > 1) {
            bannerView.setVisibility(View.VISIBLE);
        }

        adapter.setData(loadList, imageUrls);
        adapter.notifyDataSetChanged();
    }

    private class BannerViewHolder {
        public ImageView image;
    }

    public class BannerCallback extends GenericAdapter<ResSetDataBean> {

        /**
         * Start empty so that getCount returns 0 before the first result.
         */
        private ArrayList<Object> items = new ArrayList<Object>();
        private ArrayList<String> urls = new ArrayList<String>();

        public void setData(ArrayList<Object> itemsList, ArrayList<String> imageUrls) {
            items = itemsList;
            urls = imageUrls;

            ThemeLog.info(TAG2, "font size: " + itemsList.size() + " urls" + " size: " + imageUrls.size());
        }

        @Override
        public int getCount() {
            // Rounds down to an even layout: 0 or 1 item shows nothing, 2 or 3 items show two
            // cells, and 4 or more show four. With 3 items, the third is never displayed.
            if (items.size() > 1 && items.size() < 4) {
                return 2;
            } else if (items.size() >= 4) {
                return 4;
            }

            return 0;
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

            String url = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(activity)
                        .inflate(R.layout.font_item_banner, parent, false);

                holder = new BannerViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.iv_banner);

                convertView.setTag(holder);
            } else {
                holder = (BannerViewHolder) convertView.getTag();
            }

            Drawable drawable = holder.image.getDrawable();
            // url stays null when there is no url at this position; the loader then shows the
            // placeholder set for empty urls.
            if (urls != null && urls.isEmpty() == false && urls.size() > position) {
                url = urls.get(position);
            }

            // The image view's tag holds the url it last displayed
            String oldUrl = (String) holder.image.getTag();
            // The image is reloaded when the cell last showed another url, has no drawable or
            // still holds the placeholder. A recycled cell that already shows this url is left
            // alone.
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(url)
                    || drawable == null || drawable.equals(defaultDrawable)) {
                ImageLoaderHelper.getInstance().displayImage(url, new ImageViewAware(holder.image),
                        displayOptions, imageSize, null, null);
            }

            // Exposure is reported only when the url bound to this image view changes, not when
            // the cell is rebound with the same url.
            if (TextUtils.isEmpty(oldUrl) || !oldUrl.equals(url)) {
                if (imageLoadTask != null) {
                    presenter.exposeBanner(imageLoadTask, position, this);
                }
            }

            // Stored after both checks so that the next bind compares against this url.
            holder.image.setTag(url);

            // The listener is replaced on every bind so that the captured position matches the
            // cell's current position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.onBannerClick(activity, position);
                }
            });

            return convertView;
        }
    }

    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for initImageOptions and getView, which use it instead of getActivity().
        this.activity = activity;
        ThemeLog.info(TAG2, "onAttach() mActivity: " + this.activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new FontHeadBannerPresenter(
                this);
        presenter.register();
        initImageOptions();

        // Created after the image options; until it exists, getView reports no exposures.
        imageLoadTask = new StatCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        bannerView = inflater.inflate(R.layout.font_layout_banner_gridview, container, false);

        ThemeGridView searchResultsListView = (ThemeGridView) bannerView.findViewById(R.id.font_banner_grid);

        adapter = new BannerCallback();
        // dataLoader comes from the base class.
        adapter.setTypedListener(dataLoader);

        searchResultsListView.setAdapter(adapter);

        // Requests the banners before the view is returned; the results arrive later through
        // onResult.
        presenter.requestBanners();

        // Hidden until onResult receives more than one item.
        bannerView.setVisibility(View.GONE);

        return bannerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        presenter.unregister();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs while the presenter is still registered, because unregister happens later in
        // onDestroy.
        cancelLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
