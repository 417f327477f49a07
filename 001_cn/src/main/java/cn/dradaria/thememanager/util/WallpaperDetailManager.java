/*
 * Loads wallpaper ids page by page for a detail view, picking the server request from the DataType
 * read from the WallpaperDetailEntity, and reports results to a Callback. Requests go through
 * WallpaperCollection or FavoriteCollection with tags built from a constant plus this.toString().
 * Answers arrive through EventBus subscribers on the main thread, which turn the collection into
 * an id list, advance pageIndex and call onSuccess or onFailure. The idle flag allows one request
 * at a time. The constructor registers on the default EventBus, so release() must be called to
 * unregister and cancel requests tagged TAG_PREFIX + this.toString().
 */
package cn.dradaria.thememanager.util;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.FavoriteCollection;
import cn.dradaria.thememanager.model.data.FavoriteModel;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceFilter;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.WallpaperCollection;
import cn.dradaria.thememanager.model.data.WallpaperData;
import cn.dradaria.thememanager.model.data.WallpaperDetailEntity;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class WallpaperDetailManager {

    private DataType dataType;
    private WallpaperDetailEntity dataSource = null;
    private Callback listener = null;
    /**
     * Number of pages already loaded; requests ask for page pageIndex + 1, so pages are 1-based.
     */
    private int pageIndex = 0;

    /**
     * Cleared when a request starts and set again by each subscriber, so loadNextPage rejects
     * calls while a response is pending.
     */
    private boolean idle = true;

    public interface Callback {
        void onSuccess(List<Integer> idlist, int nextPage, int totalDataNum);

        void onFailure();
    }

    public WallpaperDetailManager(Callback listener, WallpaperDetailEntity dataSource) {
        this.listener = listener;
        this.dataSource = dataSource;

        this.dataType = dataSource.getDataType();

        if (dataSource.getWallpaperIds() != null) {
            // Integer division counts only full pages. With 30 ids held, 30 / 12 = 2, so the next
            // request asks for page 3, which covers items 25 to 36 and overlaps the 6 ids already
            // held.
            pageIndex = dataSource.getWallpaperIds().size() / getPageSize();
            ThemeLog.info("WallpaperDetailManager", "pageNum = " + pageIndex);
        }
        EventBus.getDefault().register(this);
    }

    private List<Integer> toIdList(List<WallpaperData> list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (WallpaperData wallpaperData : list) {
            ids.add(wallpaperData.getWallpaper().getId());
        }
        return ids;
    }

    /**
     * This size drives both the page requests and the starting pageIndex, so the two stay
     * consistent.
     */
    public static int getPageSize() {
        return 12;
    }



    /**
     * Returns null, not an empty list, for a null or empty input; entries that are not wallpapers
     * are skipped, so a page can yield fewer than 12 ids.
     */
    private List<Integer> filterWallpaperIds(List<FavoriteModel> favList) {
        List<Integer> list = null;
        if (favList != null && !favList.isEmpty()) {
            list = new ArrayList<Integer>();
            for (FavoriteModel target : favList) {
                if (ResourceType.WALLPAPER == target.getResType() &&
                        target.getData() != null &&
                        target.getData() instanceof WallpaperData) {
                    list.add(((WallpaperData) target.getData()).getWallpaper().getId());
                }
            }
        }
        return list;
    }

    public enum DataType {
        ONLINE_SINGLE(0),
        LOCAL(1),
        CATEGORY(2),
        SUBJECT_LIST(3),
        SUBJECT(4),
        RANK_HOT(5),
        RANK_NEW(6),
        FAVORITE(7)

        ;
        private int mValue;

        DataType(int value) {
            mValue = value;
        }

        /**
         * Returns null when no constant has the given value.
         */
        public static DataType valueOf(int value) {
            for (DataType type : DataType.values()) {
                if (type.getValue() == value)
                    return type;
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    private void requestFavorites() {
        int size = getPageSize();
        // The first tag names the response event; the last, TAG_PREFIX + this.toString(), is the
        // one release() cancels by.
        FavoriteCollection.getFavoriteLists(REQUEST_FAV_TAG + this.toString(),
                AccountManager.getInstance().getUserName(),
                ResourceType.WALLPAPER,
                pageIndex + 1, size, TAG_PREFIX + this.toString());
    }

    private static final String TAG_PREFIX = "WallpaperDetailManager";
    private static final String REQUEST_TAG = "WallpaperDetailManager_GET_WALLPAPER_LIST";
    private static final String REQUEST_FAV_TAG = "WallpaperDetailManager_GET_FAV_LIST";

    public void release() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest(TAG_PREFIX + this.toString());
    }

    /**
     *  获取下一页数据
     */
    public void loadNextPage(String keyword, int searchType, ResSetInfoBean resSetInfoBean) {
        if (!idle) {
            ThemeLog.info(TAG_PREFIX, "last time getData not finish");
            return;
        }
        // Cleared before the switch. For LOCAL, and for ONLINE_SINGLE, which has no case, no
        // request is sent, so idle stays false and later calls return at the guard above.
        idle = false;
        switch (dataType) {
            case FAVORITE:
                requestFavorites();
                break;
            // SUBJECT_LIST and SUBJECT make the same call with the same arguments.
            case SUBJECT_LIST:
                ThemeLog.info(TAG_PREFIX,
                        "getNextPage subjectId = " + dataSource.getSubjectId());
                WallpaperCollection.getWallpaperListBySubjectId(REQUEST_TAG + this.toString(),
                        pageIndex + 1, getPageSize(), dataSource.getSubjectId(), 0, 0,
                        TAG_PREFIX + this.toString(), keyword, searchType, resSetInfoBean);
                break;
            case RANK_HOT:
                WallpaperCollection.getWallpaperListByType(
                        REQUEST_TAG + this.toString(),
                        pageIndex + 1, getPageSize(), -1, ResourceFilter.HOT, 0,
                        TAG_PREFIX + this.toString(), keyword);
                break;
            case RANK_NEW:
                WallpaperCollection.getWallpaperListByType(
                        REQUEST_TAG + this.toString(),
                        pageIndex + 1, getPageSize(), -1, ResourceFilter.NEW, 0,
                        TAG_PREFIX + this.toString(), keyword
                );
                break;
            case CATEGORY:
                WallpaperCollection.getWallpaperCategoryDetail(REQUEST_TAG + this.toString(),
                        pageIndex + 1, getPageSize(), dataSource.getCategoryId(), 0,
                        TAG_PREFIX + this.toString(), resSetInfoBean);
                break;
            case LOCAL:
                break;
            case SUBJECT:
                WallpaperCollection.getWallpaperListBySubjectId(REQUEST_TAG + this.toString(),
                        pageIndex + 1, getPageSize(), dataSource.getSubjectId(), 0, 0,
                        TAG_PREFIX + this.toString(), keyword, searchType, resSetInfoBean);
                break;

        }
    }

    /**
     * Shares the tag with the success handler and is told apart by its ResultCode parameter type.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = REQUEST_FAV_TAG, singlePost = true)
    public void onGetFavoriteDataError(ResultCode resultCode) {
        // idle is reset before the listener runs, so the listener may call loadNextPage from
        // inside onFailure.
        idle = true;
        ThemeLog.info(TAG_PREFIX, "onGetFavoriteDataError");
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = REQUEST_FAV_TAG, singlePost = true)
    public void onGetFavoriteDataSuccess(FavoriteCollection dataCollection) {
        ThemeLog.info(TAG_PREFIX, "onGetFavoriteDataSuccess");
        idle = true;
        if (dataCollection != null && dataCollection.getDataCollection() != null) {
            // pageIndex advances only when a collection arrives, and the new value is passed as
            // nextPage; a failure keeps it, so the next call retries the same page.
            pageIndex++;
            List<Integer> list = filterWallpaperIds(dataCollection.getDataCollection());
            ThemeLog.info(TAG_PREFIX, "onGetFavoriteDataSuccess total = " + dataCollection.getTotal());
            if (listener != null)
                listener.onSuccess(list, pageIndex, dataCollection.getTotal());
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * Handles the WallpaperCollection responses for every request loadNextPage sends under
     * REQUEST_TAG, not only subject lists.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = REQUEST_TAG, singlePost = true)
    public void onGetSubjectDataSuccess(WallpaperCollection dataCollection) {
        idle = true;
        if (dataCollection != null && dataCollection.getDataCollection() != null) {
            ThemeLog.info(TAG_PREFIX, "onGetDataSuccess");
            pageIndex++;
            // Ids keep the server's order, one per entry, with no type filtering.
            List<Integer> list = toIdList(dataCollection.getDataCollection());
            if (listener != null)
                listener.onSuccess(list, pageIndex, dataCollection.getTotal());
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }


    @Subscriber(mode = ThreadMode.MAIN, tag = REQUEST_TAG, singlePost = true)
    public void onGetSubjectDataError(ResultCode resultCode) {
        idle = true;
        ThemeLog.info(TAG_PREFIX, "onGetSubjectDataError");
        if (listener != null) {
            listener.onFailure();
        }
    }
}
