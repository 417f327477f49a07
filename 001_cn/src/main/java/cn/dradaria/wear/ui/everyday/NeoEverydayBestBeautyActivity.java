/*
 * Shows a paged list of BeautyNode items and acts as the view for a BeautyListPresenter built from
 * the launch intent's extras. onCreate creates and attaches the presenter, builds the list, then
 * asks for the first load. Later loads come from the list's auto-load callback and from the empty
 * view's retry button. Results come back through the BaseListView callbacks, which drive the empty
 * view, the adapter and the list's loading footer. Subclasses decide how list exposure and item
 * clicks are reported.
 */
package cn.dradaria.wear.ui.everyday;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.BeautyNode;
import cn.dradaria.wear.presenter.BeautyListPresenter;
import cn.dradaria.wear.presenter.BeautyView;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.AutoLoadListView;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.viewadapter.EverydayBestAdapter;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日优品列表页类
 */
public abstract class NeoEverydayBestBeautyActivity extends BaseFragmentActivity<BeautyView>
        implements AdapterView.OnItemClickListener, BaseListView<List<BeautyNode>> {


    /**
     * Set to this in onCreate before initViews, because the adapter is built with it.
     */
    private Context context;
    private AutoLoadListView listView;
    private EverydayBestAdapter adapter;
    private EmptyViewLayout emptyView;

    /**
     * Runs before initViews, so the retry and auto-load listeners find the presenter already in
     * place when they call load.
     */
    private void initPresenter() {
        presenter = new BeautyListPresenter(this, getIntent().getExtras());
        presenter.onAttach();
    }

    /**
     * Asks the presenter for the first load. onCreate calls it only after initViews, so the
     * results reach an adapter and empty view that already exist.
     */
    private void releasePresenter() {
        presenter.load();
    }

    private void initViews() {
        setContentView(R.layout.activity_everyday_best_beauty);
        String title = getIntent().getStringExtra("title");
        // Falls back to the best string resource when the title extra is missing or empty.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.best) : title);
        listView = (AutoLoadListView) findViewById(R.id.everyday_lv);
        emptyView = (EmptyViewLayout) findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        listView.setEmptyView(emptyView);
        adapter = new EverydayBestAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadListener(new AutoLoadListView.OnLoadListener() {
            @Override
            public void onLoad(AutoLoadListView autoLoadListView) {
                presenter.load();
            }

            @Override
            public void onScrollIdleChanged(boolean idle) {
                // Passes the list's scroll-idle state to CommonUtils.setAutoDownload: true while
                // the list is idle, false while it scrolls.
                CommonUtils.setAutoDownload(idle);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initPresenter();
        initViews();
        releasePresenter();
        ExhibitionStatUtils.reportExhibition(context, ExhibitionType.BEAUTY_LIST);
        reportBeautyList();
    }

    protected abstract void reportBeautyClick(final int beautyId);

    protected abstract void reportBeautyList();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The instanceof test also rejects null, so a position that yields no BeautyNode is
        // ignored.
        if (parent.getItemAtPosition(position) instanceof BeautyNode) {
            BeautyNode beautyNode = (BeautyNode) parent.getItemAtPosition(position);
            if (beautyNode != null) {
                presenter.openBeauty(context, beautyNode.getBeauty());
                // The id is reported only after the presenter has been asked to open the beauty.
                reportBeautyClick(beautyNode.getBeauty().getId());
            }
        }
    }

    @Override
    public void showLoading() {
        emptyView.setState(0);
    }

    @Override
    public void showError(String message) {
        // Sets the load-failed text before switching state, replacing any no-data text left by
        // onRefresh.
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
    }

    @Override
    public void showData(List<BeautyNode> list) {
        adapter.setItems((ArrayList<BeautyNode>) list);
    }

    @Override
    public void hideLoading() {
        emptyView.setState(2);
    }

    @Override
    public void showWarning(String message) {
    }

    @Override
    public void onRefresh() {
        // Sets the no-data text, replacing any load-failed text left by showError.
        emptyView.setFailedTextRes(R.string.no_data);
        emptyView.setState(3);
    }

    @Override
    public void loadMoreComplete() {
        listView.finishLoading();
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void hideEmpty() {
        listView.loadingComplete();
    }
}
