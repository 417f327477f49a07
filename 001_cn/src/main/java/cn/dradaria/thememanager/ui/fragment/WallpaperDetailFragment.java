/*
 * Shows one wallpaper as a page of the detail screen. onCreate reads the page index, the source
 * type and either a remote id or a local wallpaper from the arguments. onCreateView builds a new
 * presenter and then either asks it for the remote details or loads the local file at once. Remote
 * details come back through onLoadData, which stores the Wallpaper, tells the host activity and
 * loads the thumbnail; once the image settles, a brightness tone is reported. mLoadState moves
 * from LOADING to GET_DATA_COMPLETE to LOAD_COMPLETE, or to an error state set only by
 * showEmptyPage. The presenter registered in onCreateView is unregistered in onDestroyView.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;
import cn.dradaria.thememanager.presenter.WallpaperDetailFragmentPresenter;
import cn.dradaria.thememanager.ui.activity.WallpaperDetailActivity;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.WallpaperDetailView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.WallpaperDetailManager.DataType;
import cn.dradaria.thememanager.util.WallpaperUtil;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Detail page for a single wallpaper; as a WallpaperDetailView it lets the presenter push data,
 * download progress, favorite changes, confirm dialogs and loading or error pages back into the
 * page.
 */
public class WallpaperDetailFragment extends BaseFragment <WallpaperDetailFragmentPresenter> implements WallpaperDetailView {
    private final static String TAG = "WallpaperDetailFragment";

    //通告啊Activity的接口
    public interface WallpaperDetailListener {
        //下载状态
        void onProgress(int index, int progress);

        //图像处理完成后，返回该亮度值
        void onToneChanged(int index, WallpaperUtil.WallpaperTone lum);

        /**
         * Sent from onLoadData; designName comes from getSourceText and is null when the wallpaper
         * has no designer, and the third argument is the presenter's isFavorite() result.
         */
        void onDataReady(int index, String designName, boolean isDownload);

        /**
         * Forwarded unchanged from onFavoriteChanged when the presenter reports a new favorite
         * state.
         */
        void onFavoriteChange(boolean favorite);

        /**
         * Fired by a tap on the page's root view or on the wallpaper image.
         */
        void onScreenClick();
    }

    /**
     * Normal progress is LOADING, then GET_DATA_COMPLETE once the Wallpaper or the local file is
     * known, then LOAD_COMPLETE after the image load ends, whether it succeeded or failed;
     * NETWORK_ERROR and RES_NOT_FOUND are only reached through showEmptyPage.
     */
    public enum DetailLoadState {
        LOADING, //显示正在加载中
        NETWORK_ERROR,//失败
        RES_NOT_FOUND,//资源不存在
        GET_DATA_COMPLETE,   //下载完成
        LOAD_COMPLETE   //加载完成
    }

    /**
     * Shared by the root view and the image; it does nothing when the host activity does not
     * implement WallpaperDetailListener.
     */
    private View.OnClickListener screenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ThemeLog.info(TAG, "onScreenClick");
            if (null != listener) {
                ThemeLog.info(TAG, "null != listener onScreenClick");
                listener.onScreenClick();
            }
        }
    };
    //当前的索引
    private int index;
    //数据拉去回来后的数据类，包含了下载地址等
    private Wallpaper wallpaperBean;
    /**
     * Stays BLACK until brightness detection or a failed image load sets it; getTone returns
     * whatever value is current.
     */
    private WallpaperUtil.WallpaperTone tone = WallpaperUtil.WallpaperTone.BLACK;
    private ImageView mWallpaper;
    //加载状态标识
    private DetailLoadState mLoadState = DetailLoadState.LOADING;
    /**
     * Set only when the host is a WallpaperDetailActivity and cleared in onDestroyView, so the
     * click and dialog handlers check it for null first.
     */
    private WallpaperDetailActivity mActivity;
    private WallpaperDetailEntity entity;
    /**
     * Copied into the presenter in onCreateView, so setRank must run before the view is created to
     * reach it; onLoadData also reads it to choose which report to send.
     */
    private int rank = 0;
    private WallpaperDetailListener listener;
    private EmptyErrorView emptyErrorView;
    private RelativeLayout notFoundLayout;
    private DataType dataType;
    /**
     * Read from the arguments only for local sources; checkLocalResource can swap in a matching
     * downloaded entry, which applyWallpaper then uses.
     */
    private LocalWallpaper localWallpaper;
    /**
     * Built on first use by buildDisplayOptions and reused for every later image load of this
     * page.
     */
    private DisplayImageOptions displayOptions;
    //列表界面所需要传递过来的数据
    private int wallpaperId;
    private int from_type;
    private String search_key_word;

    /**
     * Factory for remote wallpapers: the id goes to detailResource2, and dataType is stored as its
     * int value and turned back into a DataType by readArguments.
     */
    public static WallpaperDetailFragment newInstance(int index, DataType dataType, WallpaperDetailEntity entity, int id,
                                                      int fromtype, String searchKeyword) {
        WallpaperDetailFragment fragment = new WallpaperDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("id", id);
        bundle.putInt("dataType", dataType.getValue());
        bundle.putInt("fromType", fromtype);
        bundle.putString("searchKeyWord", searchKeyword);
        bundle.putSerializable("intentData", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for local wallpapers: "id" and "fromType" are not stored, so readArguments reads
     * both as 0, and searchKeyWord comes back as null.
     */
    public static WallpaperDetailFragment newInstanceLocal(int index, DataType dataType, WallpaperDetailEntity entity, LocalWallpaper data) {
        WallpaperDetailFragment fragment = new WallpaperDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("dataType", dataType.getValue());
        bundle.putSerializable("data", data);
        bundle.putSerializable("intentData", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity();
        // Only this overload picks up the listener; onAttach(Context) binds mActivity but never
        // sets listener.
        if (activity != null && activity instanceof WallpaperDetailListener) {
            listener = (WallpaperDetailListener) activity;
        }
    }

    /**
     * Needs dataType, wallpaperId and presenter to be set already, because the remote branch
     * starts loadDetail immediately.
     */
    private void initViews(View v) {
        mWallpaper = (ImageView) v.findViewById(R.id.image_wallpaper);
        Button notFound = (Button) v.findViewById(R.id.theme_not_found_button);
        emptyErrorView = (EmptyErrorView) v.findViewById(R.id.error_empty);
        notFoundLayout = (RelativeLayout) v.findViewById(R.id.error_not_found);
        v.setOnClickListener(screenClickListener);
        mWallpaper.setOnClickListener(screenClickListener);
        notFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == mActivity) {
                    ThemeLog.infoAlways(TAG, "onClick: activity is null");
                    return;
                }
                CommonUtil.startHomeActivity(mActivity, 0);
                mActivity.finish();
            }
        });
        // A remote source shows the loading page and waits for the presenter to call onLoadData or
        // showEmptyPage; a local source loads straight from its file path with no request.
        if (!WallpaperUtil.isLocalSource(dataType)) {
            showEmptyPage(DetailLoadState.LOADING);
            presenter.detailResource2(wallpaperId);
        } else {
            loadLocalWallpaper(localWallpaper);
        }
    }

    private void loadLocalWallpaper(LocalWallpaper wallpaper) {
        if (null == wallpaper) {
            showEmptyPage(DetailLoadState.RES_NOT_FOUND);
        } else {
            mLoadState = DetailLoadState.GET_DATA_COMPLETE;
            loadImage(ImageDownloader.Scheme.FILE.wrap(wallpaper.getFilePath()));
        }
    }

    /**
     * Runs each time NETWORK_ERROR is shown and replaces the retry listener; a tap retries only
     * while the network is connected, and without a network the tap does nothing.
     */
    private void setupErrorView(EmptyErrorView errorView) {
        if (errorView == null) {
            return;
        }
        errorView.setState(2);
        errorView.setRefreshListener(new EmptyErrorView.RefreshListener() {

            @Override
            public void onRefresh() {
                if (NetworkUtils.isNetworkConnected(ThemeApplication.getApplication())) {
                    showEmptyPage(DetailLoadState.LOADING);
                    presenter.detailResource2(wallpaperId);
                }
            }
        });
    }

    /**
     * Both outcomes show the image view and end in LOAD_COMPLETE with a tone sent to the host; a
     * failed load falls back to BLACK, and the default drawable set in the display options stays
     * on screen.
     */
    private void loadImage(String imageUrl) {
        ThemeLog.debug(TAG, "url = " + imageUrl);
        ImageLoaderHelper.getInstance().displayImage(imageUrl, mWallpaper, buildDisplayOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                ThemeLog.debug(TAG, "loadImage finish");
                showImageView();

                // mLoadState stays GET_DATA_COMPLETE until this callback runs, so isLoadComplete
                // returns false until a tone is known.
                WallpaperUtil.detectBrightness(loadedImage, new WallpaperUtil.BrightnessCallback() {
                    @Override
                    public void onBrightnessDetected(WallpaperUtil.WallpaperTone wallpaperTone) {
                        tone = wallpaperTone;
                        mLoadState = DetailLoadState.LOAD_COMPLETE;
                        if (listener != null) {
                            listener.onToneChanged(index, tone);
                        }
                    }
                });
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                showImageView();
                tone = WallpaperUtil.WallpaperTone.BLACK;
                mLoadState = DetailLoadState.LOAD_COMPLETE;
                if (listener != null) {
                    listener.onToneChanged(index, tone);
                }
            }
        });
    }

    private void bindActivity() {
        if (getActivity() != null) {
            if (getActivity() instanceof WallpaperDetailActivity) {
                mActivity = (WallpaperDetailActivity) getActivity();
            }
        }
    }

    /**
     * Null until onLoadData has stored the remote Wallpaper.
     */
    private String getWallpaperAddress() {
        if (null == wallpaperBean) {
            return null;
        }
        return wallpaperBean.getAddress();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        wallpaperId = bundle.getInt("id");
        // A missing "dataType" reads as 0 before DataType.valueOf decodes it.
        int type = bundle.getInt("dataType", 0);
        from_type = bundle.getInt("fromType");
        search_key_word = bundle.getString("searchKeyWord");
        dataType = DataType.valueOf(type);

        if (WallpaperUtil.isLocalSource(dataType)) {
            localWallpaper = (LocalWallpaper) bundle.getSerializable("data");
        }
        entity = (WallpaperDetailEntity) bundle.getSerializable("intentData");
        ThemeLog.info(TAG, "data = " + bundle);
    }

    /**
     * Takes the MD5 from the local entry for local sources and from the fetched Wallpaper
     * otherwise; it is null while that object is missing.
     */
    private String getWallpaperMd5() {
        if (WallpaperUtil.isLocalSource(dataType)) {
            if (null == localWallpaper) {
                return null;
            }
            return localWallpaper.getFileMd5();
        } else {
            if (null == wallpaperBean) {
                return null;
            }
            return wallpaperBean.getFileMd5();
        }
    }

    private DisplayImageOptions buildDisplayOptions() {
        if (null == displayOptions) {
            // Disk caching is on only for remote sources, whose images come over the network;
            // local sources load from a file URI. Memory caching is on for both.
            boolean cache = !WallpaperUtil.isLocalSource(dataType);
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(cache)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(R.drawable.bg_image_default)
                    .showImageOnFail(R.drawable.bg_image_default)
                    .showImageOnLoading(R.drawable.bg_image_default)
                    .build();
        }
        return displayOptions;
    }

    private void showImageView() {
        notFoundLayout.setVisibility(View.GONE);
        emptyErrorView.setVisibility(View.GONE);
        mWallpaper.setVisibility(View.VISIBLE);
    }

    /**
     * A local wallpaper of type 1 stores applyType on itself and goes through
     * applySystemWallpaper; anything else is applied by MD5, which is null before the data has
     * loaded.
     */
    public void applyWallpaper(int applyType) {
        if (null == presenter) {
            ThemeLog.infoAlways(TAG, "applyWallpaper presenter is null");
            return;
        }
        ThemeLog.infoAlways(TAG, "applyWallpaper type = " + applyType);
        if (null != localWallpaper && localWallpaper.getWallpaperType() == 1) {
            localWallpaper.setApplyType(applyType);
            presenter.applySystemWallpaper(localWallpaper);
        } else {
            presenter.applyWallpaper(applyType,getWallpaperMd5());
        }
    }

    // 网络返回数据时
    @Override
    public void onLoadData(Wallpaper wallPaperBean) {
        ThemeLog.info(TAG, "onLoadData wallPaperBean = " + wallPaperBean);
        // The bean must be stored before onDataReady, because getSourceText reads the designer
        // name from it.
        this.wallpaperBean = wallPaperBean;
        mLoadState = DetailLoadState.GET_DATA_COMPLETE;
        if (null != listener) {
            listener.onDataReady(index, getSourceText(), presenter.isFavorite());
        }
        loadImage(wallPaperBean.getThumbNail());

        // For example, rank 3 and index 10 send a rank_click report; rank 0, or index 50 or more,
        // sends the detail-view statistic and reportUse instead.
        if (rank > 0 && index >= 0 && index < 50) {
            presenter.reportRankClick("rank_click", index, rank);
        } else {
            presenter.statisticClick("wallpaper_detail_view", "wallpaper_detail_info", this.wallpaperBean.getName());
            presenter.reportUse(4,"0");
        }
    }

    // show the loading, error or not-found page
    @Override
    public void showEmptyPage(DetailLoadState errorCode) {
        ThemeLog.info(TAG, "showEmptyPage errorCode = " + errorCode);
        mLoadState = errorCode;
        mWallpaper.setVisibility(View.GONE);
        if (DetailLoadState.RES_NOT_FOUND == errorCode) {
            notFoundLayout.setVisibility(View.VISIBLE);
            emptyErrorView.setVisibility(View.GONE);
        } else {
            notFoundLayout.setVisibility(View.GONE);
            emptyErrorView.setVisibility(View.VISIBLE);
            if (DetailLoadState.LOADING == errorCode) {
                emptyErrorView.setState(EmptyErrorView.LOADING);
            } else if (DetailLoadState.NETWORK_ERROR == errorCode) {
                setupErrorView(emptyErrorView);
            }
        }
    }


    @Override
    public void onDownloadStatus(String address, int status) {
        ThemeLog.info(TAG, "onDownloadStatus");
        // Download status is only forwarded for this page's own address; TextUtils.equals also
        // counts two nulls as equal.
        if (listener != null && TextUtils.equals(address, getWallpaperAddress())) {
            listener.onProgress(index, status);
        }
    }

    @Override
    public void onFavoriteChanged(boolean favorite) {
        if (listener != null) {
            listener.onFavoriteChange(favorite);
        }
    }

    /**
     * Returns false when no MD5 is known yet or the list is null; otherwise the first entry with
     * the same MD5 becomes localWallpaper and the method returns true.
     */
    public boolean checkLocalResource(List<LocalWallpaper> data) {
        ThemeLog.info(TAG, "isLocalRes");

        String md5 = getWallpaperMd5();
        if (TextUtils.isEmpty(md5)) {
            ThemeLog.infoAlways(TAG, "isLocalRes md5 is null");
            return false;
        }

        if (null != data) {
            for (LocalWallpaper theme : data) {
                if (TextUtils.equals(theme.getFileMd5(), md5)) {
                    localWallpaper = theme;
                    ThemeLog.infoAlways(TAG, "isLocalRes == true");
                    return true;
                }
            }
        }
        return false;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public void showApplyConfirm() {
        if (null == mActivity) {
            ThemeLog.infoAlways(TAG, "activity is null");
            return;
        }
        DialogUtil.showMobileNetDialog(mActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                presenter.download(true);
            }
        });
    }

    /**
     * Delegates to presenter.toggleFavorite() and does nothing before a presenter exists.
     */
    public void cancelLoad() {
        if (null != presenter) {
            presenter.toggleFavorite();
        }
    }

    public String getSourceText() {

        if (null != wallpaperBean && null != wallpaperBean.getDesigner()) {
            ThemeLog.info(TAG, "getSourceText = " + wallpaperBean.getDesigner().getName());
            return wallpaperBean.getDesigner().getName();
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the presenter's isFavorite() result, or false before onCreateView has built a
     * presenter.
     */
    public boolean isDownloading() {
        return presenter != null && presenter.isFavorite();
    }

    public WallpaperUtil.WallpaperTone getTone() {
        return tone;
    }


    /**
     * True once the wallpaper data is known, even if the image has not finished loading.
     */
    public boolean isDataLoaded() {
        ThemeLog.info(TAG, "return mLadStatus = " + mLoadState);
        return DetailLoadState.GET_DATA_COMPLETE == mLoadState
                || DetailLoadState.LOAD_COMPLETE == mLoadState;
    }

    public boolean isLoadComplete() {
        return DetailLoadState.LOAD_COMPLETE == mLoadState;
    }

    /**
     * Calls presenter.download(false), and does nothing when there is no presenter yet.
     */
    public void stopLoad() {
        if (null != presenter) {
            presenter.download(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before onCreateView, which needs dataType, wallpaperId,
        // entity and the report fields.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaper_detail_fragment, container, false);
        // The presenter is rebuilt with every view. Its settings and register must come before
        // initViews, which may call loadDetail at once.
        presenter = new WallpaperDetailFragmentPresenter(mActivity, entity, this);
        presenter.setRankPosition(index);
        presenter.setRankType(rank);
        presenter.setFromType(from_type);
        presenter.setFromTypeText(search_key_word);
        presenter.register();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWallpaper != null) {
            // Clears the bitmap from the old view before the presenter is unregistered and
            // mActivity is cleared.
            mWallpaper.setImageBitmap(null);
        }
        if (presenter != null) {
            presenter.unregister();
        }
        mActivity = null;
    }
}
