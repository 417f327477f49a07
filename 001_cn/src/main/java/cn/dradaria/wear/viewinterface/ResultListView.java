package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.adapter.AppQueue;

/**
 * BaseView plus an AppQueue result, passed with a success flag.
 */
public interface ResultListView extends BaseView {
    void showResultList(boolean success, AppQueue topicApps);
}
