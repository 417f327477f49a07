/*
 * Backs a subcategory screen. The paged base loads the apps of the category passed in params
 * through a CategoryNode. Separately, setCount requests the parent-category ad row and reports the
 * category id to the task view. Ad replies arrive on the event bus under their own tag and fill
 * two parallel lists that openSonAdItem reads later. The constructor needs non-null params,
 * because it reads hook from them.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.wear.contract.CountView;
import cn.dradaria.wear.data.CategoryBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.CategoryNode;
import cn.dradaria.wear.model.ExhibitionHallList;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.display.AccountDetail;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewinterface.TaskView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class AppSonCategoryPresenter extends AppListPresenter implements CountView {
    private TaskView taskView;

    /**
     * Read from params; its path starts the open-from label of every ad click.
     */
    private Hook hook;

    private List<ExhibitionPosition> sonAdItems;
    private ArrayList<AccountDetail> sonBannerItems;

    public AppSonCategoryPresenter(TaskView view, Bundle params) {
        super(view, params);
        taskView = view;

        hook = params.getParcelable("hook");
    }

    /**
     * Called from the superclass constructor before taskView and hook are assigned, so it may read
     * only params.
     */
    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        CategoryBean category = params.getParcelable("category_bean");
        return new CategoryNode(category);
    }

    /**
     * A count of 1 selects the game parent-category hall. Any other value, including 0, keeps the
     * app parent-category hall.
     */
    @Override
    public void setCount(int count) {
        ExhibitionHallType hallType = ExhibitionHallType.APP_PARENT_CATEGORY;
        if (count == 1) {
            hallType = ExhibitionHallType.GAME_PARENT_CATEGORY;
        }

        // dataSource is the CategoryNode built in createModel.
        int categoryId = ((CategoryNode) dataSource).getCategory().getId();
        // The reply comes back tagged ad_item_list_son and is handled by getAD_SON.
        AppStoreModel.getInstance().requestItemList(hallType, categoryId, "ad_item_list_son");

        taskView.showCount(categoryId);
    }

    public void openSonAdItem(Context context, int position) {
        if (null == sonBannerItems) {
            return;
        }

        // The label is the hook path followed by "TOPIC". position indexes sonAdItems, which runs
        // parallel to sonBannerItems.
        CommonRouteActivityUtils.openExhibitionFrom(context, sonAdItems.get(position), hook.getPath() + ExhibitionType.TOPIC.name());
    }

    /**
     * Builds rows the same way as the category tab's ad handler, except that banner rows get an
     * empty name. A null or empty reply reports false to the task view.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ad_item_list_son")
    void getAD_SON(ExhibitionHallList ads) {
        if (null != ads && !ads.noData()) {
            sonAdItems = ads.getList();
            sonBannerItems = new ArrayList<AccountDetail>();
            for (ExhibitionPosition item : sonAdItems) {
                AccountDetail detail = new AccountDetail();
                if (ExhibitionPositionType.BANNER == item.getPositionKind()) {
                    Banner ad = (Banner) (item.getContent());
                    detail.name = "";
                    detail.description = ad.getIcon();
                    detail.info = ExhibitionPositionType.BANNER;
                } else {
                    TopicBean topic = ((TopicModel) item.getContent()).getTopic();
                    detail.name = topic.getName();
                    detail.description = topic.getImageUrl();
                    detail.info = ExhibitionPositionType.TOPIC;
                }
                sonBannerItems.add(detail);
            }
            taskView.showTaskResult(true, sonBannerItems);
        } else {
            taskView.showTaskResult(false, null);
        }
    }
}
