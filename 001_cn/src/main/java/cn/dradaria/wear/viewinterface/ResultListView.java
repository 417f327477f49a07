package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.adapter.AppQueue;

/**
 * BaseView plus an AppQueue result, passed with a reset flag.
 */
public interface ResultListView extends BaseView {
    void showResultList(boolean mReset, AppQueue data);
}
