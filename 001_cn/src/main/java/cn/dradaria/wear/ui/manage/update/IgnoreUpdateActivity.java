/*
 * Shows one kind of pending update, chosen by the "type" extra: 1 gives the ignored-updates title
 * and hides the compatible hint, and any other value gives the compatible-updates title. onCreate
 * builds an adapter and an IgnoreUpdatePresenter for that same type, attaches the presenter and
 * calls hideLoading. The presenter then fills the list through showGiftList, or closes the screen
 * through showGiftListEmpty. Adapter callbacks send an ignore tap back to the presenter's
 * showVersion and send an item tap to the version detail screen.
 */
package cn.dradaria.wear.ui.manage.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.update.UpdateView;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.model.UpdateItem;
import cn.dradaria.wear.update.presenter.IgnoreUpdatePresenter;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.viewadapter.UpdatedSoftsAdapter;
import cn.dradaria.wear.viewinterface.GiftListView;

import java.util.List;

public class IgnoreUpdateActivity extends BaseFragmentActivity<UpdateView> implements UpdatedSoftsAdapter.OnUpdateActionListener, GiftListView {

    private EmptyViewLayout emptyView;
    private ListView listView;
    private UpdatedSoftsAdapter adapter;

    /**
     * Callers pass 1 for ignored updates or 2 for compatible ones, as the footers in
     * UpdateSoftFragment do. The value travels as the "type" extra read in onCreate.
     */
    public static void start(Context context, int updateType) {
        Intent intent = new Intent(context, IgnoreUpdateActivity.class);
        intent.putExtra("type", updateType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_update);
        // 1 = ignored updates, otherwise compatible updates
        int type = getIntent().getIntExtra("type", 1);
        TextView tvCompatible = (TextView) findViewById(R.id.tv_compatible_hint);
        if (type == 1) {
            setTitleRes(R.string.ignore_update_title);
            tvCompatible.setVisibility(View.GONE);
        } else {
            setTitleRes(R.string.compatible_update_title);
        }
        emptyView = (EmptyViewLayout) findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.soft_list);
        // This activity is the adapter's action listener, so taps on rows arrive in onIgnoreClick
        // and onItemClick.
        adapter = new UpdatedSoftsAdapter(this, type, this);
        listView.setAdapter(adapter);
        // The ListView switches to emptyView on its own whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        // searchButton is an inherited field, and it is hidden on this screen.
        searchButton = (RelativeLayout) findViewById(R.id.search_button_layout);
        searchButton.setVisibility(View.GONE);
        // The presenter must be assigned before onAttach and hideLoading, because both calls go
        // through this field.
        presenter = new IgnoreUpdatePresenter(this, type);
        presenter.onAttach();
        presenter.hideLoading();


    }

    @Override
    public void onIgnoreClick(VersionBean app) {
            presenter.showVersion(app);
    }

    @Override
    public void onItemClick(VersionBean appItem, Hook hook) {
        ActivityAppDetailPresenter.startVersionDetail(this, appItem, hook);
    }

    @Override
    public void showGiftList(List<UpdateItem> items) {
        // Clearing first makes each call replace the list instead of appending to it.
        adapter.clearItems();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showGiftListEmpty() {
        // When there is nothing left to show, the screen closes instead of showing an empty list.
        finish();
    }

    @Override
    public void showProgress() {
        emptyView.setState(0);
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void hideProgress() {

    }
}
