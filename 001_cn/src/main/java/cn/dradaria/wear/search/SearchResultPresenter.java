/*
 * Drives the search result screen. createModel builds a SearchListModel from the bundle, and
 * update splits each loaded list into a small top section and a main list. On a refresh,
 * hideLoading fires three side requests: hot search into extraResults, recommendations, and
 * related words shown as banners. Each request uses a static callback holding the presenter only
 * weakly. The callbacks and update all funnel into updateSearchResult, which prunes duplicates
 * between recommendations and results and pushes every section to the TopicView. The
 * "wandoujia_source" source skips the side requests and the split.
 */
package cn.dradaria.wear.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.SearchEventTracker;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.model.SearchListModel;
import cn.dradaria.wear.model.SearchRecommend;
import cn.dradaria.wear.model.TagListModel;
import cn.dradaria.wear.presenter.AppListPresenter;
import cn.dradaria.wear.ui.appdetail.LabelAppListActivity;
import cn.dradaria.wear.ui.appoint.AppointDetailWebviewActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.TopicView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SearchResultPresenter extends AppListPresenter {
    /**
     * The top section has 4 slots shared with extraResults, so getRemainingSlots is 4 minus the
     * extra count; 1 appointment item leaves 3 slots for apps.
     */
    private final int maxDisplayCount = 4;
    private SearchListModel searchRequest;
    private TopicView topicView;
    /**
     * Null until RecommendCallback succeeds; kept so later rebuilds from update or the hot-search
     * callback can reuse it.
     */
    private SearchRecommend recommendResult;
    private List<AppItem> topResults;
    private List<AppItem> searchAppList;
    /**
     * Appointment items from the hot-search callback, cleared and refilled on each success; their
     * count shrinks the top section.
     */
    private List<AppointItem> extraResults;
    private boolean recommendLoaded;
    /**
     * Count passed to the related-word request whose results become banners.
     */
    private int recommendPageSize = 8;

    public SearchResultPresenter(TopicView view, Bundle bundle) {
        super(view, bundle);
        topicView = view;
        this.topResults = new ArrayList<>();
        this.searchAppList = new ArrayList<>();
        this.extraResults = new ArrayList<>();
        paused = true;
    }

    @Override
    protected int pageSize() {
        return 10;
    }


    @Override
    protected ListDataSource<AppItem> createModel(Bundle bundle) {
        // The model is both the list data source and the stored request, read later for keyword
        // and source; the bundle keys are "keyword", "key_source" and "isGameSpace".
        searchRequest = new SearchListModel(bundle.getString("keyword"));
        searchRequest.setSource(bundle.getString("key_source"));
        if (bundle.getBoolean("isGameSpace", false)) {
            searchRequest.setParentSearch(true);
        }
        return searchRequest;
    }

    @Override
    protected String getErrorMessage(final AppException appException) {
        // Error code 23007 is shown as the "nothing found" string; every other error, including
        // null, gets the base message.
        if (null != appException && appException.getCode() == 23007) {
            return AppContext.getResources().getString(R.string.sorry_search_nothing);
        } else {
            return super.getErrorMessage(appException);
        }
    }
    /**
     * Prefers the recommendation's topic and falls back to its label header; does nothing before a
     * recommendation has loaded.
     */
    public void openTopicOrLabel(final Context context) {
        if (null != recommendResult) {
            final TopicBean topic = recommendResult.getTopic();
            if (null != topic) {
                CommonRouteActivityUtils.openTopic(context,topic);
            } else {
                final TagListModel header = recommendResult.getHeader();
                if (null != header) {
                    LabelAppListActivity.start(context, header.getName(), header.getId());
                }
            }
        }
    }

    /**
     * Opens the appointment web page titled with the appoint_detail string; item.getAppoint() must
     * be non-null.
     */
    public void openAppointDetail(final Context context, final AppointItem item) {
        final Intent intent = new Intent();
        intent.putExtra("webview_title", context.getString(R.string.appoint_detail));
        intent.putExtra("webview_load_url", item.getAppoint().getDetailUrl());
        intent.setClass(context, AppointDetailWebviewActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Side requests go out only on a refresh, so loading further pages does not repeat them;
        // wandoujia results never get them.
        if (refreshing && !"wandoujia_source".equals(searchRequest.getSource())) {
            AppStoreModel.getInstance().getSearchEngine().searchHot(searchRequest.getKeyword(), new SearchDataCallback(this));
            new SearchRecommend(searchRequest).requestRecommend(new RecommendCallback(this));
            AppStoreModel.getInstance().getSearchEngine().searchRelatedWord(recommendPageSize, searchRequest.getKeyword(), new AppListCallback(this));
        }
    }

    protected abstract void reportSearch(String keyword);

    private void reportNubiaStore() {
        if (searchRequest != null && "nubiaStore".equals(searchRequest.getSource())) {
            SearchEventTracker.trackSearch(searchRequest.getKeyword());
        }
    }

    /**
     * Nothing is shown until topResults or searchAppList holds an entry, so callbacks that arrive
     * before the list just leave their data stored. A recommendation matching a top result is
     * dropped. One matching a main-list app with VIP flag 1 is dropped; otherwise the main-list
     * copy is removed. Example: recommendations {A,B}, top {A}, list {B with flag 0, C} gives
     * recommendations {B} and list {C}.
     */
    private void updateSearchResult(List<AppointItem> topics, final SearchRecommend searchRecommend) {
        if (topResults.size() > 0 || searchAppList.size() > 0) {
            if (searchRecommend != null && searchRecommend.getItems() != null) {
                List<AppItem> searchRecommendList = searchRecommend.getItems();
                List<AppItem> exactSameList = new ArrayList<>();
                List<AppItem> sameVipList = new ArrayList<>();
                List<AppItem> sameUnVipList = new ArrayList<>();
                List<AppItem> sameList3 = new ArrayList<>();
                long startTime;
                long endTime;
                int mSearchAppListSize;
                startTime = System.currentTimeMillis();
                NeoStoreLog.infoWithTag("SearchResultPresenter", "start time" + startTime);
                // Drop recommended apps that already appear in the search results
                for (AppItem appItem : searchRecommendList) {
                    for (AppItem item : topResults) {
                        if (TextUtils.equals(appItem.getAppInfo().getPackageName(), item.getAppInfo().getPackageName())) {
                            exactSameList.add(appItem);
                        }
                    }
                    mSearchAppListSize = searchAppList.size();
                    for (int i = 0; i < mSearchAppListSize; i++) {
                        if (TextUtils.equals(appItem.getAppInfo().getPackageName(), searchAppList.get(i).getAppInfo().getPackageName())) {
                            if(searchAppList.get(i).getAppInfo().getVipFlag() == 1){
                                sameVipList.add(appItem);
                            }else{
                                sameUnVipList.add(searchAppList.get(i));
                            }
                        }
                    }
                }
                searchRecommendList.removeAll(exactSameList);
                searchRecommendList.removeAll(sameVipList);
                searchAppList.removeAll(sameUnVipList);
                // Only the first three remaining search results are compared here
                for (AppItem appItem : searchRecommendList) {
                    int loop = Math.min(searchAppList.size(), 3);
                    for (int j = 0; j < loop; j++) {
                        // Recommendations carrying extra info are kept even when they match.
                        if (appItem.getAppInfo().getExtraInfo() == null && TextUtils.equals(appItem.getAppInfo().getPackageName(), searchAppList.get(j).getAppInfo().getPackageName())) {
                            sameList3.add(appItem);
                        }
                    }
                }
                searchRecommendList.removeAll(sameList3);
                endTime = System.currentTimeMillis();
                NeoStoreLog.infoWithTag("SearchResultPresenter", "searchRecommend Size %d mSearchAppList size %d exactSameList size %d sameVipList size %d sameUnVipList size %d sameList3 size %d", searchRecommendList.size(), searchAppList.size(), exactSameList.size(), sameVipList.size(), sameUnVipList.size(), sameList3.size());
                NeoStoreLog.infoWithTag("SearchResultPresenter", "end time" + endTime  + ";----"+ (endTime - startTime));
                // Runs on the pruned recommendation list before its display items are read.
                searchRecommend.requestLayout();
                topicView.showTopics(topics, createAdapter(topResults), searchRecommend.getDisplayItems(), "为你推荐", false);
            } else {
                // Without recommendations the section's items and title are passed as null.
                topicView.showTopics(topics, createAdapter(topResults), null, null, false);
            }
            topicView.showData(createAdapter(searchAppList));
            finishIfNoMoreData();
        }
    }

    /**
     * The first min(size, remaining slots) items go to topResults and the rest to searchAppList.
     * Example: 6 items with 1 extra result gives 3 top and 3 in the list. A negative slot count
     * sends everything to the list.
     */
    private void distributeResults(final List<AppItem> appList) {
        int displayCount = (appList.size() > getRemainingSlots()) ? getRemainingSlots() : appList.size();
        for (int i = 0; i < appList.size(); i++) {
            List<AppItem> collectedList = null;
            if (i < displayCount) {
                collectedList = topResults;
            } else {
                collectedList = searchAppList;
            }
            collectedList.add(appList.get(i));
        }
    }

    private void finishIfNoMoreData() {
        if (dataSource.noMoreData()) {
            view.hideEmpty();
        }
    }

    /**
     * Goes negative when more than 4 extra results exist; update clamps it with Math.max before
     * using it as an index.
     */
    protected int getRemainingSlots() {
        return maxDisplayCount - extraResults.size();
    }

    @Override
    public void update(Observable model, Object o) {
        super.update(model, o);
        // Only notifications with a null argument rebuild the screen.
        if (null != o) {
            return;
        }
        if (refreshing) {
            reportNubiaStore();
        }
        if (dataSource.noData())
            return;
        // The wandoujia source skips the split and the recommendation merge and shows the whole
        // list as the result list.
        if (searchRequest != null && "wandoujia_source".equals(searchRequest.getSource())) {
            topicView.showData(createAdapter(dataSource.getList()));
        } else {
            if (dataSource.getList() == null)
                return;
            // A snapshot copy, so the subList taken below is not a view over the data source's own
            // list.
            CopyOnWriteArrayList<AppItem> newList = new CopyOnWriteArrayList<AppItem>(dataSource.getList());
            int size = newList.size();
            // A refresh or a list that fits the free slots is split again from scratch. Otherwise
            // topResults is kept and the main list becomes everything past the slot index.
            // Example: 25 items with 2 extras gives items 2 to 24.
            if (refreshing || size <= getRemainingSlots()) {
                topResults.clear();
                searchAppList = new ArrayList<>();
                distributeResults(newList);
            } else {
                searchAppList = newList.subList(Math.max(getRemainingSlots(), 0), size);
            }
            updateSearchResult(extraResults, recommendResult);
        }
        finishIfNoMoreData();
    }

    /**
     * Marks the recommendation as answered and rebuilds the screen. It does nothing once the
     * presenter has been collected. The search is reported only when the recommendation has at
     * least one item. A null result or an error rebuilds without recommendations.
     */
    private static class RecommendCallback implements ApiCallback<SearchRecommend> {

        private WeakReference<SearchResultPresenter> presenter;

        public RecommendCallback(final SearchResultPresenter presenter) {
            this.presenter = new WeakReference<SearchResultPresenter>(presenter);
        }

        @Override
        public void onSuccess(final SearchRecommend result, final String tag) {
            final SearchResultPresenter searchResultPresenter = presenter.get();
            if (null == searchResultPresenter) {
                return;
            }
            searchResultPresenter.recommendLoaded = true;
            if (null != result) {
                searchResultPresenter.recommendResult = (SearchRecommend) result;
                final List<AppItem> items = result.getItems();
                searchResultPresenter.updateSearchResult(searchResultPresenter.extraResults, searchResultPresenter.recommendResult);
                if (null != items && items.size() > 0) {
                    searchResultPresenter.reportSearch(searchResultPresenter.searchRequest.getKeyword());
                }
            } else {
                searchResultPresenter.updateSearchResult(searchResultPresenter.extraResults, null);
            }
        }

        @Override
        public void onError(final AppException appException, final String tag) {
            final SearchResultPresenter searchResultPresenter = presenter.get();
            if (null == searchResultPresenter) {
                return;
            }
            searchResultPresenter.recommendLoaded = true;
            searchResultPresenter.updateSearchResult(searchResultPresenter.extraResults, null);
        }
    }

    /**
     * Replaces extraResults with the hot-search page and rebuilds the screen. The new count
     * changes getRemainingSlots for the next split in update. An error rebuilds with null topics
     * and keeps any recommendation.
     */
    private static class SearchDataCallback implements ApiCallback {

        private WeakReference<SearchResultPresenter> presenter;

        public SearchDataCallback(final SearchResultPresenter presenter) {
            this.presenter = new WeakReference<SearchResultPresenter>(presenter);
        }

        @Override
        public void onError(final AppException appException, final String tag) {
            final SearchResultPresenter searchResultPresenter = presenter.get();
            if (null == searchResultPresenter) {
                return;
            }
            searchResultPresenter.updateSearchResult(null, searchResultPresenter.recommendResult);
        }

        @Override
        public void onSuccess(final Object result, final String tag) {
            final SearchResultPresenter searchResultPresenter = presenter.get();
            if (null == searchResultPresenter) {
                return;
            }
            final PagedModel data = (PagedModel) result;
            searchResultPresenter.extraResults.clear();
            searchResultPresenter.extraResults.addAll(data.getList());
            searchResultPresenter.updateSearchResult(searchResultPresenter.extraResults, searchResultPresenter.recommendResult);
        }
    }

    /**
     * Shows related-word results as banners, casting the result to an ArrayList of AppItem; errors
     * are only logged.
     */
    private static class AppListCallback implements ApiCallback {
        private WeakReference<SearchResultPresenter> presenter;

        public AppListCallback(final SearchResultPresenter presenter) {
            this.presenter = new WeakReference<SearchResultPresenter>(presenter);
        }

        @Override
        public void onError(final AppException appException, final String tag) {
            NeoStoreLog.debugWithTag("SearchResultPresenter", " onError:" + appException.getDescription() + ",tag:" + tag);
        }

        @Override
        public void onSuccess(final Object result, final String tag) {
            final SearchResultPresenter searchResultPresenter = presenter.get();
            if (null == searchResultPresenter) {
                return;
            }
            NeoStoreLog.debugWithTag("SearchResultPresenter", "onSuccess with tag:" + tag);
            ArrayList<AppItem> appList = (ArrayList<AppItem>) result;
            searchResultPresenter.topicView.showBanners(appList);
        }
    }
}
