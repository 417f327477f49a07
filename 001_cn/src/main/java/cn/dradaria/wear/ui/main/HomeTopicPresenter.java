/*
 * Presenter for the home recommendation topic that reorders each dispatched topic before it is
 * displayed. After the parent dispatches a topic, its list is replaced with a new selection. Apps
 * not installed come first, then installed ones, and from that order up to getItemLimit entries
 * are taken, alternating between app type 1 and all other types. It also posts
 * "request_get_version_update" when the recommend topic's observable reports with null data.
 */
package cn.dradaria.wear.ui.main;

import android.util.SparseArray;

import cn.dradaria.wear.adapter.AppListHolder;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.ui.main.topic.TopicReportPresenter;
import cn.dradaria.wear.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.simple.eventbus.EventBus;

/**
 * 我的推荐presenter
 */
public class HomeTopicPresenter extends TopicReportPresenter<TypedPagedView<AppListHolder>> implements AppManagerContract {

    private final SparseArray<Long> lastUpdateTimes = new SparseArray<>();

    /**
     * Returned as the topic type; set once in the constructor.
     */
    private int topicCount;

    public HomeTopicPresenter(TypedPagedView<AppListHolder> view, String keyword, int topicAmont) {
        super(view,keyword);
        topicCount = topicAmont;
    }

    /**
     * Removes and returns the first element, so repeated calls drain the list in order; returns
     * null once the list is empty.
     */
    private AppItem pickNext(List<AppItem> apps) {
        if(apps.isEmpty()) {
            return null;
        }
        AppItem result = apps.get(0);
        apps.remove(result);
        return result;
    }

    // 两类应用交替选取，一类取完后由另一类补足
    private List<AppItem> selectTopicApps(List<AppItem> topicApps, int amount) {
        List<AppItem> result = new ArrayList<>();
        List<AppItem> piccoliApps = new ArrayList<>();
        List<AppItem> othersApps = new ArrayList<>();
        AppItem next;

        Iterator<AppItem> ia = topicApps.iterator();
        while(ia.hasNext()) {
            AppItem ai = ia.next();
            if(ai.getAppInfo().getAppType() == 1) {
                piccoliApps.add(ai);
            } else {
                othersApps.add(ai);
            }
        }

        // Even positions take a type-1 app and odd positions another type, each falling back to
        // the other group when its own is empty. Example: type-1 apps A and B, one other app C,
        // and amount 4 give A, C, B, then nothing, so only three items are returned.
        for(int i=0; i<amount; i++) {
            if(i % 2 == 0) {
                next = pickNext(piccoliApps);
                if(next == null) {
                    next = pickNext(othersApps);
                }
            } else {
                next = pickNext(othersApps);
                if(next == null) {
                    next = pickNext(piccoliApps);
                }
            }
            if(next != null) {
                result.add(next);
            }
        }


        return result;
    }

    @Override
    protected void dispatchTopic(TopicModel topic) {
        super.dispatchTopic(topic);
        // Replaces the list only after the parent has dispatched the topic.
        topic.setList(isRecommendTopic(topic));

    }

    protected List<AppItem> isRecommendTopic(TopicModel topic) {
        if(topic == null || topic.getList() == null) {
            return new ArrayList<>();
        }
        int count = getItemLimit(topic);
        List<AppItem> source;
        List<AppItem> installedList = new ArrayList<>();
        List<AppItem> notInstalledList = new ArrayList<>();

        Iterator<AppItem> ia = topic.getList().iterator();
        while(ia.hasNext()) {
            AppItem ai = ia.next();
            if(CommonUtils.isPackageInstalled(ai.getAppInfo().getPackageName())) {
                installedList.add(ai);
            } else {
                notInstalledList.add(ai);
            }
        }

        // Installed apps go after all not-installed ones, so within each type group they are
        // picked only when the not-installed apps run out.
        notInstalledList.addAll(installedList);
        source = selectTopicApps(notInstalledList, count);

        return source;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected int getTopicType() {
        return topicCount;
    }

    @Override
    protected TopicType getRecommendSource() {
        return TopicType.WEAR_HOME_APP_TOPIC1;
    }

    @Override
    protected TopicType getSecondTopicSource() {
        return TopicType.WEAR_HOME_APP_TOPIC2;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only a null-data notification from the observable mapped to recommendTopic posts the
        // event, which HomePresenter.getVersionUpdate receives.
        if(data==null && baseListMap.get(observable)!=null && baseListMap.get(observable).equals(recommendTopic)){
            EventBus.getDefault().post(true,"request_get_version_update");
        }
    }
}
