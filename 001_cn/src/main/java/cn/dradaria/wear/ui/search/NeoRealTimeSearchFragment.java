/*
 * Shows live suggestions for a keyword the user is typing. It reads the keyword from the
 * arguments, creates a RealTimeSearchPresenter, starts a search at once, and renders what the
 * presenter sends back through the SearchView callbacks. Suggested words fill a ListView. Matched
 * apps are inflated as rows and placed either as headers above those words or in a separate linear
 * layout, depending on the about flag. Each view callback first checks that a context is held and
 * the fragment is added, so results arriving after detach are dropped. Subclasses supply the Hook
 * attached to install buttons and detail launches.
 */
package cn.dradaria.wear.ui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.SearchEventTracker;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.search.RealTimeSearchPresenter;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.stat.SearchStatUtils;
import cn.dradaria.wear.utils.stat.SearchType;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.viewadapter.RealTimeSearchAdapter;
import cn.dradaria.wear.viewinterface.SearchView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public abstract class NeoRealTimeSearchFragment extends BaseFragment<RealTimeSearchPresenter> implements SearchView {
    private EmptyViewLayout emptyView;
    private ListView listView;
    private LinearLayout appListLayout;
    private Context context;
    /**
     * Read from the "keyword" argument in onCreateView. It is used for the first search, the
     * retry, each row's hook and click tracking.
     */
    private String keyword;

    @Override
    public void showProgress() {
        if (context != null && isAdded()) {
            emptyView.setState(0);
        }
    }

    @Override
    public void showMessage(String s) {
        if (context != null && isAdded()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(1);
        }
    }

    /**
     * A null list leaves the view untouched; otherwise a new adapter replaces the old one. A tap
     * posts the chosen word under "request_search_app", marks the search type as association-word,
     * and tracks the click with app id -1, whereas app rows pass their real id.
     */
    @Override
    public void showKeywords(ArrayList<String> keywords) {
        if (context == null || !isAdded()) {
            return;
        }
        if (keywords != null) {
            RealTimeSearchAdapter adapter = new RealTimeSearchAdapter(keywords, context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String request = (String) parent.getAdapter().getItem(position);
                    EventBus.getDefault().post(request, "request_search_app");
                    SearchStatUtils.setSearchType(context, SearchType.SEARCH_ASSOCIATION_WORD);

                    SearchEventTracker.trackSuggestionClick(-1, keyword, request);
                }
            });
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With about true, rows become ListView headers above the suggestions; otherwise they go into
     * appListLayout. Rows are appended, never cleared, so a second call adds more. apps must be
     * non-null, since its size is read directly.
     */
    @Override
    public void showSearchApps(ArrayList<AppInfoBean> apps, boolean about) {
        if (context == null || !isAdded()) {
            return;
        }
        if (about) {
            listView.setVisibility(View.VISIBLE);
        } else {
            appListLayout.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        int count = apps.size();
        for (int i = 0; i < count; i++) {
            final AppInfoBean info = apps.get(i);
            final View view = inflater.inflate(R.layout.real_time_search_app_item, null);
            TextView appName = (TextView) view.findViewById(R.id.app_name);
            appName.setText(info.getAppName());
            // label type 28 marks an official app
            if (28 == info.getDetail().getLabelType()) {
                // Drawn to the right of the name. setBounds is needed because setCompoundDrawables
                // uses the drawable's own bounds.
                Drawable drawable = context.getResources().getDrawable(R.drawable.ns_official);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
                appName.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.ns_8_dp));
                appName.setCompoundDrawables(null, null, drawable, null);
            }
            // Any non-null ad info shows the ad marker on this row.
            if (info.getAdInfo() != null) {
                view.findViewById(R.id.tv_soft_ad).setVisibility(View.VISIBLE);
            }
            ((TextView) view.findViewById(R.id.app_download_number)).setText(info.getDownloadCountText());
            ((TextView) view.findViewById(R.id.app_size)).setText(CommonUtils.formatSize(info.getDetail().getSize()));
            ImageBadger imageView = (ImageBadger) view.findViewById(R.id.app_icon);
            imageView.setCornerType(info.getCornerType());
            ImageView icon = (ImageView) view.findViewById(R.id.iv_app_list_icon);
            ImageLoaderManager.getInstance().displayImage(info.getDetail().getIcon().getUrl(), icon, CommonUtils.getDefaultImageOptions(context));
            InstallButton installButton = (InstallButton) view.findViewById(R.id.btn_app_list_install);
            // One new hook per row from the subclass, shared by the install button and the detail
            // launch so both carry the same keyword.
            final Hook hook = createHook(keyword);
            installButton.setHook(hook);
            // The tag holds the row's index in apps, for example 0 for the first row.
            installButton.setTag(i);
            installButton.setInstallPresenter(new InstallButtonPresenter(info));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityAppDetailPresenter.startAppDetail(context, info, hook);
                    ABTestUtil.trackSearchClick();
                    SearchEventTracker.trackSuggestionClick(info.getAppId(), keyword, null);
                }
            });
            if (about) {
                listView.addHeaderView(view);
            } else {
                appListLayout.addView(view);
            }

            // Posted so the exposure check runs after this method has added the row to its parent.
            view.post(new Runnable() {
                @Override
                public void run() {
                    AdManagerProxy.exposeAd(info, view, R.id.iv_app_list_icon);
                }
            });
        }
        // Recorded once after the loop, even when apps is empty.
        SearchStatUtils.setSearchType(context, SearchType.SEARCH_ASSOCIATION_APP);
    }

    protected abstract Hook createHook(String keyword);

    @Override
    public void hideProgress() {
        if (context != null && isAdded()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both result containers and shows state 3 with the no-search-app text and failure icon.
     */
    @Override
    public void showRetry() {
        if (context != null && isAdded()) {
            listView.setVisibility(View.GONE);
            appListLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setNoDataTextRes(R.string.no_search_app);
            emptyView.setState(3);
            emptyView.setFailedIcon(R.drawable.no_search_data);
        }
    }

    @Override
    public void showSearchEmpty() {
        if (context != null && isAdded()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * getArguments must be non-null here, or reading "keyword" throws. The presenter is created
     * only after the views and retry listener are bound, so a search callback arriving immediately
     * finds everything in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.real_time_search_fragment_layout, container, false);
        listView = (ListView) root.findViewById(R.id.list);
        appListLayout = (LinearLayout) root.findViewById(R.id.app_list_layout);
        Bundle arguments = getArguments();
        keyword = arguments.getString("keyword");
        emptyView = (EmptyViewLayout) root.findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.search(keyword);
            }
        });

        presenter = new RealTimeSearchPresenter(this);
        presenter.onAttach();
        presenter.search(keyword);
        return root;
    }
}
