package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.RatedItem;

import java.util.List;

/**
 * Extends the raw BaseListView, so showData takes Object; E types only appList.
 */
public interface TopicView<E> extends BaseListView<E> {
    void showBanners(List<RatedItem> items);

    void showTopics(List<AppointItem> topics, E appList, List<AppItem> recommendedApps, String tipInfo, boolean needShowMore);
}
