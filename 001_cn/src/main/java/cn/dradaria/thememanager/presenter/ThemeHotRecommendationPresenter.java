package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.SystemConfig;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.WebThemeCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.MoreRecommendedActivity;
import cn.dradaria.thememanager.ui.viewinterface.ActionView;
import cn.dradaria.thememanager.ui.viewinterface.LifecycleView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.SystemConfigPrefs;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Presenter for the recommendation block of a theme page. The view must also be an ActionView,
 * because the list handler casts it to one.
 */
public class ThemeHotRecommendationPresenter extends HotRecommendationPresenter {
    private boolean showMoreEntry;

    public ThemeHotRecommendationPresenter(Context context, LifecycleView lifecycleView, int i) {
        super(context, lifecycleView, i);
        // super() has already run with the view. A null view throws NullPointerException, and any
        // other non-ActionView throws ClassCastException, so the cast to ActionView later cannot
        // fail.
        if (!(lifecycleView instanceof ActionView)) {
            if (lifecycleView == null) {
                throw new NullPointerException("IHotRecommendationView must be not NULL");
            }
            throw new ClassCastException("IHotRecommendationView cast to IThemeHotRecommendationView error, is " + lifecycleView.toString());
        }
    }

    @Override
    public void loadTypeOne(int i) {
        WebThemeCollection.querySameDesignerThemeList(i, 1, 1, 3, "queryRecommendationList" + toString(), toString(), getResSet(ThemeDataTypes.ResourceType.THEME), getQuery());
    }

    public void applyTheme(ThemeBean themeDetailInfo) {
        BigDataReporter.reportResClick(themeDetailInfo.putResSetInfoAndResInfo2Map());
        CommonUtil.startThemeDetailWithSource(this.context, themeDetailInfo, themeDetailInfo.getPayType(), 0, ThemeDataTypes.ThemeSource.ONLINE, getQuery().getResWhere());
    }

    @Override
    public void loadTypeTwo(int i) {
        WebThemeCollection.queryRelatedRecommendThemeList(i, 1, 1, 3, "queryRecommendationList" + toString(), toString(), getResSet(ThemeDataTypes.ResourceType.THEME), getQuery());
    }

    @Override
    public void refresh() {
        LocalThemeCollection.loadThemeList("queryLocalResourceList" + toString());
    }

    public void openMoreRecommended(int i) {
        Intent intent = new Intent(this.context, MoreRecommendedActivity.class);
        ResSetInfoBean resSet = getResSet(ThemeDataTypes.ResourceType.THEME);
        ResWhereBean query = getQuery();
        intent.putExtra("intent_res_set_bean", resSet);
        intent.putExtra("intent_from_position", query.getPosition());
        intent.putExtra("intent_from", query.getResWhere());
        intent.putExtra("subject_id", i);
        // Type 1 is same-designer and type 2 is related. Any other type starts the activity with
        // no subject_title and no more_type.
        if (this.type == 1) {
            intent.putExtra("subject_title", this.context.getResources().getString(R.string.recommend_same_designer));
            intent.putExtra("more_type", 1);
        } else if (this.type == 2) {
            intent.putExtra("subject_title", this.context.getResources().getString(R.string.recommend_related));
            intent.putExtra("more_type", 2);
        }
        this.context.startActivity(intent);
    }

    @Override
    public void loadMore() {
        LocalTheme.getWebUsingTheme("queryUsingResource" + toString());
    }

    @Override
    protected void loadData() {
        if (this.context != null) {
            this.context.getContentResolver().registerContentObserver(Uri.parse(ThemeProvider.themeInfosUri), true, this.observer);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryLocalResourceList")
    public void onQueryLocalResourceList(LocalThemeCollection localThemeCollection) {
        ThemeLog.debug("HotRecommendationPresenter", "onQueryLocalResourceList");
        // A null local list leaves resIds and the view as they were; an empty one clears resIds.
        if (localThemeCollection == null || localThemeCollection.getDataCollection() == null) {
            return;
        }
        // resIds is cleared before refilling, so it holds only the theme ids from the latest local
        // list.
        this.resIds.clear();
        for (LocalTheme localTheme : localThemeCollection.getDataCollection()) {
            this.resIds.add(Integer.valueOf(localTheme.getThemeId()));
        }
        this.view.onDownloadedStateChanged();
    }

    @Subscriber(tag = "queryRecommendOption")
    public void onQueryRecommendOption(boolean z) {
        // The boolean is ignored. The button appears only if the list handler already set
        // showMoreEntry for type 2.
        if (this.showMoreEntry) {
            this.view.showMoreButton();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryRecommendationList")
    public void onQueryRecommendationListSuccess(WebThemeCollection webThemeCollection) {
        ThemeLog.debug("HotRecommendationPresenter", "onQueryRecommendationListSuccess");
        if (webThemeCollection == null || webThemeCollection.getDataCollection() == null || webThemeCollection.getDataCollection().isEmpty()) {
            ThemeLog.infoAlways("HotRecommendationPresenter", "onQueryRecommendationListSuccess list is empty");
            this.view.showLoadError();
            return;
        }
        // Type 1 checks the server total, while type 2 counts the returned items. With a total of
        // 10 and 3 items returned, type 1 shows the button but type 2 does not, because it needs
        // at least 4 items.
        if (webThemeCollection.getTotal() > 3 && this.type == 1) {
            this.view.showMoreButton();
        } else if (webThemeCollection.getDataCollection().size() > 3 && this.type == 2) {
            this.showMoreEntry = true;
            // With the switch off, the button is deferred until the queryRecommendOption reply
            // reaches onQueryRecommendOption.
            if (!SystemConfigPrefs.getInstance().isIsMoreSwitchOn()) {
                SystemConfig.queryRecommendOption(null, 1);
            } else {
                this.view.showMoreButton();
            }
        }
        List dataCollection = webThemeCollection.getDataCollection();
        ThemeLog.debug("HotRecommendationPresenter", "onQueryRecommendationListSuccess themeList size: " + dataCollection.size());
        // Only the first three items are shown
        if (dataCollection.size() > 3) {
            dataCollection = dataCollection.subList(0, 3);
        }
        ThemeLog.debug("HotRecommendationPresenter", "onQueryRecommendationListSuccess subList size: " + dataCollection.size());
        ((ActionView) this.view).showItems(dataCollection);
        // Local themes are reloaded after the list is shown, so onQueryLocalResourceList can
        // refresh resIds and notify the view.
        refresh();
    }
}
