/*
 * Screen callbacks the daily sign presenter drives: the progress methods from BaseView, the
 * recommended app and image, the sign state, and the sign-task results.
 */
package cn.dradaria.wear.ui.usercenter;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.stats.ScanItems;
import cn.dradaria.wear.viewinterface.BaseView;

public interface DailySignView extends BaseView {

    void showRecommendApp(AppItem labelAppItem, boolean fromAppScore, int scoreIndex);

    void setSignDone(boolean signDone);

    void showSignTask(ScanItems scanItems);

    void showRecommendLoaded();

    void showSignLoadFailed();

    void showRecommendImage(String imageUrl, boolean firstSign);

    void showSignLoading();

    void onSignTaskFinished();
}
