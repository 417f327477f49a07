/*
 * Font version of the hot recommendation presenter. loadTypeOne queries fonts by the same designer
 * and loadTypeTwo queries related fonts, and the type field picks the matching titles and "more"
 * handling. A non-empty recommendation list goes to the view, may reveal a "more" entry that opens
 * MoreFontActivity, and then calls refresh, whose local font query refills resIds and tells the
 * view that downloaded states changed. The constructor rejects any view that is not a
 * FontHotRecommendationView, because the result handler casts to that type.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.FontModel;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.SystemConfig;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.WebFontCollection;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.ui.activity.MoreFontActivity;
import cn.dradaria.thememanager.ui.viewinterface.LifecycleView;
import cn.dradaria.thememanager.ui.viewinterface.FontHotRecommendationView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.SystemConfigPrefs;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FontHotRecommendationPresenter extends HotRecommendationPresenter {
    // set once the "more" entry waits for the recommend option query
    private boolean pendingRecommend;

    public FontHotRecommendationPresenter(Context mContext, LifecycleView lifecycleView, int type) {
        // The superclass constructor runs before the view type is checked below.
        super(mContext, lifecycleView, type);

        // The view must be a FontHotRecommendationView, because the recommendation result is cast to it. A
        // null view throws NullPointerException and any other type throws ClassCastException.
        if (!(lifecycleView instanceof FontHotRecommendationView)) {
            if (lifecycleView == null) {
                throw new NullPointerException("IHotRecommendationView must be not NULL");
            }
            throw new ClassCastException(
                    "IHotRecommendationView cast to IFontHotRecommendationView error, is "
                            + lifecycleView.toString());
        }
    }

    @Override
    public void loadTypeOne(int pageNumber) {
        // loadTypeTwo sends the same paging numbers and request key to the related-font query;
        // only the query differs.
        WebFontCollection.querySameDesignerFontList(pageNumber,
                1,
                1,
                3, "queryRecommendationList" + toString(),
                toString(), getResSet(ResourceType.FONT), getQuery());
    }

    @Override
    public void loadTypeTwo(int pageNumber) {
        WebFontCollection.queryRelatedRecommendFontList(pageNumber,
                1,
                1,
                3, "queryRecommendationList" + toString(),
                toString(), getResSet(ResourceType.FONT), getQuery());
    }

    @Override
    public void refresh() {
        LocalFontCollection.queryFontList("queryLocalResourceList" + toString());
    }

    @Override
    protected void loadData() {
        // Without a context no observer is registered. Passing true also reports changes on URIs
        // below the font info URI to the observer.
        if (context != null) {
            context.getContentResolver().registerContentObserver(
                    Uri.parse(ThemeProvider.fontInfosUri), true, observer);
        }
    }
    
    public void openResourceDetail(FontInfo currentResource) {
        // The click report is sent before the detail screen opens, and the source is always
        // ONLINE.
        BigDataReporter.reportResClick(currentResource.putResSetInfoAndResInfo2Map());
        CommonUtil.startDetailByType(context, currentResource, ThemeSource.ONLINE);
    }

    public void openMoreFont(int subjectId) {
        
        Intent intent = new Intent(context, MoreFontActivity.class);
        ResSetInfoBean resSetInfoBean = getResSet(ResourceType.FONT);
        
        ResWhereBean resWhereBean = getQuery();
        
        
        // The "more" screen receives the same res-set and where info that the recommendation
        // queries carry, plus the subject id.
        intent.putExtra("intent_res_set_bean", resSetInfoBean);
        intent.putExtra("intent_from_position", resWhereBean.getPosition());
        intent.putExtra("intent_from", resWhereBean.getResWhere());
        intent.putExtra("subject_id", subjectId);
        // Type 1 gets the same-designer title and more_type 1, and type 2 the related title and
        // more_type 2; any other type opens the screen with neither extra.
        if (type == 1) {
            intent.putExtra("subject_title", context.getResources().getString(
                    R.string.recommend_same_designer));
            intent.putExtra("more_type", 1);
        } else if (type == 2) {
            intent.putExtra("subject_title", context.getResources().getString(
                    R.string.recommend_related));
            intent.putExtra("more_type", 2);
        }

        context.startActivity(intent);

    }
    
    @Override
    public void loadMore() {
        LocalFont.getWebUsingFont("queryUsingResource" + toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryLocalResourceList")
    public void onQueryLocalResourceList(LocalFontCollection fonts) {
        ThemeLog.debug("HotRecommendationPresenter", "onQueryLocalResourceList");
        if ((fonts != null) && (fonts.getDataCollection() != null)) {
            // resIds is replaced by each result, an empty one too. A null result keeps the old ids
            // and does not notify the view.
            resIds.clear();
            for (LocalFont font : fonts.getDataCollection()) {
                resIds.add(font.getFontId());
            }
            // The view is told only after resIds holds the new ids.
            view.onDownloadedStateChanged();
        }
    }

    @Subscriber(tag = "queryRecommendOption")
    public void onQueryRecommendOption(boolean isOn) {
        // pendingRecommend is set only by the type 2 branch below and is never cleared in this
        // class, so once it is set every later option event shows the button, whatever value it
        // carries.
        if (pendingRecommend) {
            view.showMoreButton();
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "queryRecommendationList")
    public void onQueryRecommendationListSuccess(WebFontCollection fCollection) {
        ThemeLog.debug("HotRecommendationPresenter", "onQueryRecommendationListSuccess");

        // A null, missing or empty list shows the load error and stops; the items are not replaced
        // and refresh does not run.
        if ((fCollection == null) || (fCollection.getDataCollection() == null)
                || (fCollection.getDataCollection().isEmpty())) {
            ThemeLog.infoAlways("HotRecommendationPresenter", "onQueryRecommendationListSuccess list is empty");
            view.showLoadError();
            return;
        }
        List<FontModel> fontList = fCollection.getDataCollection();
        ThemeLog.debug("HotRecommendationPresenter", "onQueryRecommendationListSuccess fontList total: "
                + fCollection.getTotal());
        // more results than one page of three: offer the "more" entry
        if (fCollection.getTotal() > 3) {
            // Example: a total of 5 with type 1 shows the button at once. With type 2 it shows at
            // once if the stored more switch is on; otherwise pendingRecommend is set,
            // SystemConfig is asked for the option, and the button appears in
            // onQueryRecommendOption. A total of 3 or less shows no button.
            if (type == 1) {
                this.view.showMoreButton();
            } else if (type == 2) {
                pendingRecommend = true;
                if (!SystemConfigPrefs.getInstance().isIsMoreSwitchOn()) {
                    SystemConfig.queryRecommendOption(null, 1);
                } else {
                    this.view.showMoreButton();
                }
            }
        }
        ThemeLog.debug("HotRecommendationPresenter", "onQueryRecommendationListSuccess fontList size: " + fontList.size());
        ((FontHotRecommendationView) this.view).setItems(fontList);
        // The local font query runs after the items are set, so the ids and downloaded state it
        // reports apply to the new list.
        refresh();
    }

}
