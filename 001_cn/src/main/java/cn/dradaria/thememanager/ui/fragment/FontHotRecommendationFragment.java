/*
 * Shows a set of recommended fonts inside a larger screen and keeps each item's price and status
 * labels current. The presenter from createPresenter starts loading in onCreateView. setItems, the
 * view callback, inflates one item per font and stores its price labels by font id, so that
 * loadData can later re-bind status without rebuilding views. showInFragmentManager is the usual
 * entry point: it adds the fragment to a container and removes it again when the refresh listener
 * fires. setItems and showMoreButton need onCreateView to have run first, because both touch views
 * created there.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.presenter.FontHotRecommendationPresenter;
import cn.dradaria.thememanager.presenter.HotRecommendationPresenter;
import cn.dradaria.thememanager.util.ActivityStack;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.ui.adapter.ItemViewBinder;
import cn.dradaria.thememanager.ui.viewinterface.FontHotRecommendationView;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class FontHotRecommendationFragment extends HotRecommendationFragment implements FontHotRecommendationView {

    /**
     * Parent of the per-font item views; it is emptied and refilled on each setItems.
     */
    private LinearLayout mFongListContainer;
    /**
     * Price label of each shown font, keyed by font id. A new map is made on each setItems, and
     * loadData reads it. If a font id repeats, only the last item's label is kept.
     */
    private ArrayMap<Integer, TextView> mPriceViewMap;
    /**
     * Original-price labels, stored under the same keys as mPriceViewMap.
     */
    private ArrayMap<Integer, TextView> mOriginPriceViewMap;
    /**
     * Transparent placeholder for icons and background images while they load, when they fail, or
     * when the URL is empty.
     */
    private Drawable mPlaceholderDrawable;
    private DisplayImageOptions mDisplayOptions;
    private TextView mMoreButton;
    private View mRootView;

    public FontHotRecommendationFragment() {
        super();
    }

    public FontHotRecommendationFragment(int type, int showMore) {
        super(type, showMore);

    }

    public static FontHotRecommendationFragment newInstance(int type, int showMore) {
        return new FontHotRecommendationFragment(type, showMore);
    }

    /**
     * Creates the fragment and adds it to the container idRes in manager. The refresh listener is
     * set before the add, so once the fragment is running, a refresh removes it from the same
     * manager.
     */
    public static void showInFragmentManager(final FragmentManager manager, int type, int idRes, final int showMore) {
        final FontHotRecommendationFragment fragment = newInstance(type, showMore);
        fragment.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                ThemeLog.infoAlways("FontHotRecommendationFragment", "onRecommendEmpty removeFragmentFromActivity");
                ActivityStack.getInstance().removeFragment(manager, fragment);
            }
        });
        ActivityStack.getInstance().addFragment(manager, fragment, idRes);
    }

    @Override
    public void setItems(List<FontModel> fonts) {
        // Reveals the root view, so this must run after onCreateView; fonts must not be null.
        mRootView.setVisibility(View.VISIBLE);
        int size = fonts.size();
        // Each call rebuilds from scratch: the old item views go and both label maps start empty,
        // so loadData only touches the views made here.
        mFongListContainer.removeAllViews();
        mPriceViewMap = new ArrayMap<>();
        mOriginPriceViewMap = new ArrayMap<>();
        ThemeLog.debug("FontHotRecommendationFragment", "showFontList isRecreateAfterApply: " + isRecreated());
        // Exposure is reported only when the fragment is first created, not when it is recreated,
        // so a recreate does not count a second showing.
        if (!isRecreated()) {
            BigDataReporter.reportResSetExposure(BigDataReporter.buildPositionMap(BigDataReporter.buildResSetMap(null, presenter.getResSet(ThemeDataTypes.ResourceType.FONT)), presenter.getQuery()));
        }
        for (int i = 0; i < size; i++) {
            FontModel data = fonts.get(i);
            // Null entries, and fonts without FontInfo, get no view and no map entry. For example,
            // three fonts with the middle one null give two items.
            if (data != null && data.getFontInfo() != null) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.font_list_grid_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.grid_item_image);
                ImageView thumBgImage = (ImageView) view.findViewById(R.id.thumnail_image_bg);
                TextView price = (TextView) view.findViewById(R.id.grid_item_price);
                TextView orignalPrice = (TextView) view.findViewById(R.id.grid_item_origin_price);
                TextView text = (TextView) view.findViewById(R.id.grid_item_title);
                FontInfo fontInfo = data.getFontInfo();
                text.setText(fontInfo.getFontName());
                ItemViewBinder.bindPrice(price, orignalPrice, fontInfo);
                // Status is bound from three checks: whether the presenter reports the id as in
                // use, whether it reports the id as contained, and whether an update exists for
                // the font resource type.
                ItemViewBinder.bindStatus(price, orignalPrice, presenter.isUsingResId(fontInfo.getFontId()), presenter
                        .containsResId(fontInfo.getFontId()), UpdateInfoCollection.getInstance().hasUpdate(fontInfo.getFontId(), ThemeDataTypes.ResourceType.FONT.getType()));
                // Without version data, the icon and background stay as inflated.
                if (fontInfo.getVersion() != null) {
                    ItemViewBinder.loadIcon(imageView, fontInfo, mPlaceholderDrawable);
                    String url = fontInfo.getVersion().getmIconUrlBg();
                    // A flag of 1 shows the background image. Any other value passes a null URL,
                    // which the display options turn into the placeholder.
                    if (fontInfo.getVersion().getmIsShowBg() == 1) {
                        ImageLoaderHelper.getInstance().displayImage(url, new ImageViewAware(thumBgImage), mDisplayOptions);
                    } else {
                        ImageLoaderHelper.getInstance().displayImage(null, new ImageViewAware(thumBgImage), mDisplayOptions);
                    }

                }
                // The FontInfo is stored in the view tag, so the click listener reads it from the
                // clicked view rather than from the loop variable.
                view.setTag(fontInfo);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The presenter cast holds because createPresenter builds a
                        // FontHotRecommendationPresenter.
                        FontInfo fontInfo = (FontInfo) v.getTag();
                        ((FontHotRecommendationPresenter) presenter).openResourceDetail(fontInfo);
                    }
                });
                if (!isRecreated()) {
                    BigDataReporter.reportResExposure(fontInfo.putResSetInfoAndResInfo2Map());
                }
                mFongListContainer.addView(view);
                // A later duplicate of a font id overwrites these entries, so loadData no longer
                // refreshes the earlier item's labels.
                mPriceViewMap.put(fontInfo.getFontId(), price);
                mOriginPriceViewMap.put(fontInfo.getFontId(), orignalPrice);
            }
        }

    }

    @Override
    public void showMoreButton() {
        mMoreButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
        // Nothing can be refreshed before the first setItems has built the maps.
        if (mPriceViewMap == null || mOriginPriceViewMap == null) {
            return;
        }
        // Re-binds only the status for each stored font id, using the presenter's current state;
        // names, prices and images are not reloaded.
        for (Integer resId : mPriceViewMap.keySet()) {
            ItemViewBinder.bindStatus(mPriceViewMap.get(resId), mOriginPriceViewMap.get(resId),
                    presenter.isUsingResId(resId), presenter.containsResId(resId), UpdateInfoCollection.getInstance()
                    .hasUpdate(resId, ThemeDataTypes.ResourceType.FONT.getType()));
        }

    }

    public FontHotRecommendationPresenter createFontPresenter() {
        return new FontHotRecommendationPresenter(getActivity(), this, recommendationType);
    }

    @Override
    public HotRecommendationPresenter createPresenter() {
        return createFontPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so it exists before onCreateView and any setItems call; the display
        // options below reuse it.
        mPlaceholderDrawable = new ColorDrawable(getActivity().getResources().getColor(R.color.trans_bg));
        // Images are cached in memory and on disk, decoded as RGB_565, scaled exactly and drawn
        // with the shared corner radius. The placeholder covers the empty-URL, failed and loading
        // states.
        mDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius))).showImageForEmptyUri(mPlaceholderDrawable).showImageOnFail(mPlaceholderDrawable)
                .showImageOnLoading(mPlaceholderDrawable).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_font_hot_recommendation, container, false);
        TextView textView = (TextView) mRootView.findViewById(R.id.tv_recommendation_title);
        mMoreButton = (TextView) mRootView.findViewById(R.id.tv_more);
        mFongListContainer = (LinearLayout) mRootView.findViewById(R.id.ll_fonts);
        setRecommendTitle(textView);
        // Loading starts only when a presenter exists; otherwise the list stays as inflated.
        if (presenter != null) {
            presenter.loadByType(resourceId);
        }
        // The More button opens the full font list for the same resourceId.
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ((FontHotRecommendationPresenter)presenter).openMoreFont(resourceId);
            }
        });
        return mRootView;
    }
}
