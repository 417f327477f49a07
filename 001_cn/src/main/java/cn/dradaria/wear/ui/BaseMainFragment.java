/*
 * Builds the shared list screen for the main tab fragments. createContent inflates the
 * pull-to-refresh list and empty view and routes item clicks to the presenter by item type. It
 * then calls the initPresenter and initView hooks before wiring refresh listeners. Pulling stays
 * disabled until loadAllData finds the adapter already holding rows, and hideEmpty, which ends
 * paging, pins a non-clickable footer to the list's end. The empty view's loading animation runs
 * only while the fragment is marked visible.
 */
package cn.dradaria.wear.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.ui.main.AppManagerPresenter;
import cn.dradaria.wear.ui.main.PagedDataView;
import cn.dradaria.wear.ui.main.adapter.MainRecommendAdapter;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;

public class BaseMainFragment<T extends AppManagerPresenter,E> extends BaseLazyPullRefreshFragment<T,E>
        implements PagedDataView<E>{

    /**
     * Read from the "type" argument in onCreate, so every instance needs an arguments bundle.
     */
    protected String type;

    protected MainRecommendAdapter mainAdapter;

    protected ListView contentListView;


    private View footerView;
    /**
     * Set in onAttach; createContent uses it to inflate the footer, and the click handler passes
     * it on.
     */
    protected Context context;

    /**
     * Removing before adding keeps the footer present once, at the end; adding it with null data
     * and not selectable makes a tap on it resolve to no item.
     */
    private void resetFooterView() {
        if (footerView != null) {
            contentListView.removeFooterView(footerView);
            contentListView.addFooterView(footerView,null,false);
        }
    }


    @Override
    public View createContent(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        NeoStoreLog.debugWithTag(tag, "lazyCreateView: is null "+paramBundle);
        View localView = paramLayoutInflater.inflate(R.layout.layout_main_fragment, paramViewGroup, false);
        listView = ((PullToRefreshListView)localView.findViewById(R.id.pull_app_list));
        contentListView =listView.getRefreshableView();
        contentListView.setDivider(null);
        contentListView.setDividerHeight(0);
        emptyView = (EmptyViewLayout) localView.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_more_topic, null, false);
        footerView.setBackgroundColor(getResources().getColor(R.color.color_white_100));
        contentListView.setFooterDividersEnabled(false);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, so positions that count
                // header rows still map to the right item. Anything that is none of the three
                // types, such as the footer's null, is ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AppItem) {
                    AppInfoBean appInfo = ((AppItem) item).getAppInfo();
                    ((AppManagerPresenter)presenter).installApp(context, appInfo);
                }else {
                    if(item instanceof  Banner){
                        ((AppManagerPresenter)presenter).startDownload(context,((Banner) item));
                    } else if(item instanceof  AppointItem){
                        CommonRouteActivityUtils.openAppointDetail(context,(AppointItem) item);
                    }
                }
            }
        });
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAllData();
            }
        });
        // The animation starts here only if the fragment was marked visible before its views
        // existed; otherwise setUserVisibleHint starts it later.
        emptyView.setLoadingAnimationPaused(!lazyLoadPending);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The hooks run in this order so initView sees the presenter, and the refresh listeners
        // are wired only after listView is assigned above.
        initPresenter();
        initView(localView);
        initRefreshListeners();
        return localView;
    }

    protected void initView(View paramView) {
        NeoStoreLog.debugWithTag(tag, " initView");
    }

    @Override
    public void hideEmpty() {
        super.hideEmpty();
        resetFooterView();
    }
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        if (listView != null) {
            listView.setSelectionSmooth(0);
        }
    }

    @Override
    public void loadAllData() {
        super.loadAllData();
        // Pulling is enabled only when rows already exist, so a first load into an empty adapter
        // keeps both gestures off.
        if (mainAdapter != null && mainAdapter.getCount() > 0) {
            if (listView != null) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
        // Drops the end-of-list footer so a fresh load can page again; hideEmpty adds it back.
        if (footerView != null) {
            contentListView.removeFooterView(footerView);
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();

    }
    protected void initPresenter() {
        NeoStoreLog.debugWithTag(tag, " initPresenter ");
    }

    @Override
    public void onAttach(Context paramContext) {
        super.onAttach(paramContext);
        context=paramContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (hasChildViews() && emptyView != null) {
            if (isVisibleToUser) {
                NeoStoreLog.debugWithTag(tag, "setUserVisibleHint: loading gif ");
                emptyView.setLoadingAnimationPaused(false);
            } else {
                emptyView.setLoadingAnimationPaused(true);
                NeoStoreLog.debugWithTag(tag, "setUserVisibleHint: loading gif  false ");
            }

        }
    }
}
