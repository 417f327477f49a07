/*
 * Drives the app or game category tab. setAppType sends two store requests, and their replies come
 * back on the event bus by tag: one fills the ad banner row (slot 0) of the ResultView and the
 * other fills the category tree (slot 1). The stored lists then back the click handlers, which
 * open a subcategory screen or an exhibition item. Replies reach this presenter only while it is
 * registered through onAttach. A refresh sends both requests again for the current type.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppOrGameSonClassifyActivity;
import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppView;
import cn.dradaria.wear.data.CategoryBean;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.AppType;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.CategoryNode;
import cn.dradaria.wear.model.ExhibitionHallList;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.display.AccountDetail;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewinterface.ResultView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AppCategoryPresenter extends BasePresenter implements AppView {

    private ResultView view;
    private AppType appType;
    /**
     * Stays null until a category_trees reply arrives with data, so openCategoryPage does nothing
     * before then.
     */
    private ArrayList<CategoryBean> categories;

    /**
     * Both lists are filled together by getAD and share indices, so a row position points to the
     * same exhibition entry in each.
     */
    private List<ExhibitionPosition> adItems;
    private ArrayList<AccountDetail> bannerItems;

    public AppCategoryPresenter(ResultView view) {
        this.view = view;
    }

    /**
     * parent indexes the top-level categories and position indexes that parent's children. For a
     * parent with 3 children, positions 3 and above return early, while 0 to 2 and -1 pass the
     * check and are sent as the "position" extra.
     */
    public void openCategoryPage(int parent, int position, Context context) {
        if (null == categories) {
            return;
        }

        List<?> sonCategory = categories.get(parent).getChildren();
        if (position >= sonCategory.size()) {
            return;
        }

        Intent intent = new Intent(context, AppOrGameSonClassifyActivity.class);
        int pos = position;
        if (position == -1) {
            pos = -1;
        }
        intent.putExtra("category_bean", categories.get(parent));
        intent.putExtra("position", pos);
        intent.putExtra("type", appType);


        // Fixed source label carried to the subcategory screen.
        intent.putExtra("resource", "tab应用分类");
        context.startActivity(intent);
    }

    public void openAdItem(int position, Context context) {
        if (null == bannerItems) {
            return;
        }

        // The open-from label joins enum names: on the app tab, CATEGORY + APP + TOPIC gives
        // "CATEGORYAPPTOPIC".
        CommonRouteActivityUtils.openExhibitionFrom(context, adItems.get(position), ExhibitionType.CATEGORY.name() + appType.name() + ExhibitionType.TOPIC.name());
    }

    /**
     * Shows the type on the view first, then stores it so refresh can replay it. For a type other
     * than APP or GAME, hallType stays null when the ad list is requested.
     */
    public void setAppType(AppType type) {
        if (view != null) {
            view.showResultInfo(type);
        }

        appType = type;

        ExhibitionHallType hallType = null;
        if (type == AppType.APP) {
            hallType = ExhibitionHallType.APP_CATEGORY;
        } else if (type == AppType.GAME) {
            hallType = ExhibitionHallType.GAME_CATEGORY;
        }
        // The reply tags here must match the @Subscriber tags below, because the bus delivers by
        // tag. If they differ, the handler never runs.
        AppStoreModel.getInstance().requestItemDetail(hallType, "ad_item_list");
        AppStoreModel.getInstance().requestCategory(type, "category_trees");
    }

    /**
     * Builds one display row per exhibition position. A banner gives its title and icon; any other
     * kind is read as a topic and gives the topic name and image URL; info records which kind it
     * was. A null or empty reply reports failure for slot 0.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ad_item_list")
    void getAD(ExhibitionHallList ads) {
        if (null != ads && !ads.noData()) {
            adItems = ads.getList();
            bannerItems = new ArrayList<AccountDetail>();
            for (ExhibitionPosition item : adItems) {
                AccountDetail detail = new AccountDetail();
                if (ExhibitionPositionType.BANNER == item.getPositionKind()) {
                    Banner ad = (Banner) (item.getContent());
                    detail.name = item.getTitle();
                    detail.description = ad.getIcon();
                    detail.info = ExhibitionPositionType.BANNER;
                } else {
                    TopicBean topic = ((TopicModel) item.getContent()).getTopic();
                    detail.name = topic.getName();
                    detail.description = topic.getImageUrl();
                    detail.info = ExhibitionPositionType.TOPIC;
                }
                bannerItems.add(detail);
            }
            view.showResultState(0, true, bannerItems);
        } else {
            view.showResultState(0, false, null);
        }
    }


    /**
     * Shares the "category_trees" tag with getCategory, and the AppException payload type selects
     * this method. Type 1 with that cause shows the no-network view; every other failure shows the
     * load-failed text.
     */
    @Subscriber(tag = "category_trees")
    public void getAppException(AppException exception) {
        if (exception.getType() == 1 && exception.getCause() instanceof com.android.volley.NoConnectionError) {
            view.showResultEmpty();
        } else {
            view.showResultCode(1, AppContext.getResources().getString(R.string.load_failed));
        }
    }

    /**
     * Keeps only the CategoryBean of each top-level node, in reply order, so the parent index used
     * by openCategoryPage matches the displayed order. A null or empty reply reports failure for
     * slot 1.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "category_trees")
    void getCategory(ArrayList<CategoryNode> data) {
        if (null != data && data.size() > 0) {
            categories = new ArrayList<CategoryBean>();
            for (CategoryNode child : data) {
                categories.add(child.getCategory());
            }
            view.showResultState(1, true, categories);
        } else {
            view.showResultState(1, false, null);
        }
    }


    /**
     * Runs the base hook, then requests both lists again for the stored appType.
     */
    @Override
    public void refresh(String tag) {
        super.refresh(tag);
        setAppType(appType);
    }
}
