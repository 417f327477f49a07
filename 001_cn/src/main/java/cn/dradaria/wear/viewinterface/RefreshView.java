package cn.dradaria.wear.viewinterface;

/**
 * BaseView plus refresh state. Each result comes with a has-data flag.
 */
public interface RefreshView extends BaseView {
    void showRefreshResult(boolean hasData, Object data, Object headerTitles);

    void setRefreshing(boolean refreshing);
}
