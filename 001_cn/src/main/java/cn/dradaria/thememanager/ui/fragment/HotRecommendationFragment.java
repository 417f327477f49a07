/*
 * Base for recommendation panels tied to one resource. The two-argument constructor stores the
 * resource id and recommendation type as arguments. onCreate reads them back, asks the subclass
 * for a presenter and registers it, and onDestroy unregisters it. Each onResume asks the presenter
 * to loadMore, while download or in-use changes call the subclass's loadData. A load error is
 * forwarded to an optional RefreshListener.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragment;
import cn.dradaria.thememanager.presenter.HotRecommendationPresenter;
import cn.dradaria.thememanager.ui.viewinterface.LifecycleView;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

public abstract class HotRecommendationFragment extends BaseFragment<HotRecommendationPresenter>
                implements LifecycleView {

    protected int recommendationType;
    protected int resourceId;
    private RefreshListener refreshListener;

    public static interface RefreshListener {
        void onRefresh();
    }

    public HotRecommendationFragment() {
    }

    /**
     * Stores the values as arguments rather than fields, so they survive recreation through the
     * empty constructor.
     */
    public HotRecommendationFragment(int resourceId, int recommendationType) {
        super();
        Bundle data = new Bundle();
        data.putInt("recommendation_type", recommendationType);
        data.putInt("res_id", resourceId);
        this.setArguments(data);
    }

    /**
     * Type 1 gets the same-designer title and type 2 the related title. Any other value leaves the
     * text as it was.
     */
    protected void setRecommendTitle(TextView title) {
       switch (recommendationType) {
            case 1:
                title.setText(R.string.recommend_same_designer);
                break;
            case 2:
                title.setText(R.string.recommend_related);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoadError() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onDownloadedStateChanged() {
        ThemeLog.debug("HotRecommendationFragment","updateDownloadedState refreshResourceState");
        loadData();
    }

    @Override
    public void onUsingResourceChanged() {
        ThemeLog.debug("HotRecommendationFragment","updateUsingThemeState refreshResourceState");
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            resourceId = args.getInt("res_id");
            recommendationType = args.getInt("recommendation_type");
        }
        // The subclass must return a presenter. A null one fails here with an exception, before
        // register could be reached.
        presenter = createPresenter();
        if (presenter == null) {
            throw new NullPointerException("Presenter must be not null");
        }
        presenter.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.loadMore();
        }
    }

    public abstract HotRecommendationPresenter createPresenter();

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public abstract void loadData();
}
