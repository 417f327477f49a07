/*
 * Resolves, from the fragment's argument bundle, the Hook that tags its app list for exhibition
 * statistics, and for several list kinds also reports a position exposure to BigDataReporter. The
 * integer app_list_type picks the hook, a Hook passed under "hook" replaces it, and the result is
 * written back into the same bundle.
 */
package cn.dradaria.wear;

import android.os.Bundle;

import cn.dradaria.wear.data.CategoryBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.stat.ExhibitionType;

import java.util.HashMap;
import java.util.Map;

public class AppListFragment extends NeoAppListFragment {

    /**
     * Sets args as the fragment arguments; no keys are checked here.
     */
    public static AppListFragment newInstance(Bundle args) {

        AppListFragment fragment = new AppListFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    protected void parseArguments(Bundle bd) {
        if (bd != null) {
            // A missing app_list_type reads as 0, the rank case; a value with no case leaves hook
            // as it was.
            switch (bd.getInt("app_list_type")) {

                case 0:
                    int rankType = bd.getInt("rankType");
                    // The rank type is appended to the name, e.g. rankType 3 gives RANK followed
                    // by "3"; a missing rankType appends 0.
                    hook = new Hook(ExhibitionType.RANK.name() + rankType);
                    break;
                case 2:
                    hook = new Hook(ExhibitionType.TOPIC.name());
                    break;
                case 1:
                    hook = new Hook(ExhibitionType.CATEGORY.name());
                    CategoryBean categoryBean = bd.getParcelable("category_bean");
                    if (categoryBean != null) {
                        // The category id becomes a string, e.g. id 12 gives "12".
                        hook.setCategoryId(categoryBean.getId() + "");
                    }
                    break;
                case 5:
                    hook = new Hook(ExhibitionType.SEARCH.name());
                    break;


                case 7:
                    hook = new Hook(ExhibitionType.NEW_START.name());
                    break;
                case 9:
                    hook = new Hook(ExhibitionType.CAMPAIGN.name());
                    break;


                // Cases 4, 6, 3, 8 and 10 also report an exposure; absent int keys such as "id" or
                // "label_id" are sent as 0.
                case 4:
                    hook = new Hook(ExhibitionType.RELATIVE.name());
                    Map<String, Object> relativeMap = new HashMap<>();
                    relativeMap.put("softId", bd.getInt("id"));
                    relativeMap.put("where", "相关推荐");
                    BigDataReporter.reportPositionExposure(relativeMap);

                    break;

                case 6:
                    Map<String, Object> developerMap = new HashMap<>();
                    developerMap.put("developerId", bd.getInt("id"));
                    developerMap.put("softId", bd.getInt("appId"));
                    developerMap.put("where", "同开发者");
                    BigDataReporter.reportPositionExposure(developerMap);


                    hook = new Hook(ExhibitionType.SAME_DEVELOPER.name());
                    break;

                case 3:
                    hook = new Hook(ExhibitionType.INSTALL_AGAIN.name());
                    Map<String, Object> installAgain = new HashMap<>();
                    installAgain.put("softId", bd.getInt("id"));
                    installAgain.put("where", "装了又装");
                    BigDataReporter.reportPositionExposure(installAgain);
                    break;

                case 8:
                    hook = new Hook(ExhibitionType.TAG.name());
                    Map<String, Object> labelParam = new HashMap<>();
                    labelParam.put("labelId", bd.getInt("label_id"));
                    labelParam.put("where", "标签页");
                    BigDataReporter.reportPositionExposure(labelParam);
                    break;
                case 10:
                    hook = new Hook(ExhibitionType.GUESS_YOU_LIKE.name());
                    Map<String, Object> likeParam = new HashMap<>();
                    likeParam.put("where", "猜你喜欢");
                    BigDataReporter.reportPositionExposure(likeParam);
                    break;

            }

            // A hook passed in the bundle wins over the one picked above, but any exposure sent in
            // the switch stays sent; for category lists the category id is copied onto the passed
            // hook too.
            if (bd.getParcelable("hook") != null) {

                hook = bd.getParcelable("hook");

                if (bd.getInt("app_list_type") == 1) {

                    CategoryBean categoryBean = bd.getParcelable("category_bean");
                    if (categoryBean != null) {
                        hook.setCategoryId(categoryBean.getId() + "");
                    }
                }
            }//end if hook

            // Writing the hook back lets later readers of this bundle see the resolved hook; with
            // no matching case and no passed hook, it stores whatever hook already held.
            bd.putParcelable("hook", hook);

        }


    }
}
