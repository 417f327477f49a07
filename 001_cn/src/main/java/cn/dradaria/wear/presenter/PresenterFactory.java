/*
 * Chooses a list presenter from the app_list_type int in the bundle. A null bundle gives a
 * TopicRankPresenter, and codes with no case, such as 5, give null.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.h.detail.SameDeveloperListPresenter;
import cn.dradaria.wear.viewinterface.BaseListView;

public class PresenterFactory {

    public static AppActionView createPresenter(BaseListView view, Bundle bundle) {
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without app_list_type also
            // gets a TopicRankPresenter.
            int pageType = bundle.getInt("app_list_type");
            switch (pageType) {
                case 0:
                    return new TopicRankPresenter(view, bundle);
                case 1:
                    return new ActivityAppListPresenter(view, bundle);
                case 2:
                    return new TopicAppListPresenter(view, bundle);
                case 3:
                    return new CategoryListPresenter(view, bundle);
                case 4:
                    return new TopicGridPresenter(view, bundle);
                case 6:
                    return new SameDeveloperListPresenter(view, bundle);
                case 7:
                    return new TopicByTypePresenter(view, bundle);
                case 8:
                    return new TaskListPresenter(view, bundle);
                case 9:
                    return new CampaignApplicationPresenter(view, bundle);
                case 10:
                    return new GuessYouLikePresenter(view, bundle);
                // Codes 5, below 0 and above 10 return null, which reaches the caller unchanged.
                default:
                    return null;
            }
        }
        // Without arguments the default list presenter is used.
        return new TopicRankPresenter(view, bundle);
    }

}
