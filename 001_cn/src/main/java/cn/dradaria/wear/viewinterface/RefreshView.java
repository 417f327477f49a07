package cn.dradaria.wear.viewinterface;

/**
 * BaseView plus refresh state. Each result comes with a loadmore flag.
 */
public interface RefreshView extends BaseView {
    void showRefreshResult(boolean loadmore, Object installJson, Object httpJson);

    void setRefreshing(boolean refreshing);
}
