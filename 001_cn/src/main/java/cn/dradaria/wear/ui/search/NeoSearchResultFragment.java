/*
 * Shows the results of one app search: a list filled by an adapter, plus a header holding a
 * sensitive-word warning, appoint rows, app rows, a horizontal recommendation strip and a feedback
 * link. Subclasses supply the hooks and click reporting through createSearchHook, decorateHook and
 * onAppClicked. onCreate reads the keyword and hook from the arguments and creates the
 * SearchRecommendPresenter, so the presenter exists when onViewCreated calls it. The TopicView
 * callbacks then update the screen: showData fills the list, showTopics rebuilds the header, and
 * showLoading, hideLoading, showError and onRefresh switch the empty view between its states. The
 * root view is inflated once and reused across view recreation, so the list, header and adapter
 * live on with it.
 */
package cn.dradaria.wear.ui.search;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.adapter.VersionClickListener;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.api.WeakApiCallback;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.AppointDetail;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.IndexBean;
import cn.dradaria.wear.model.RatedItem;
import cn.dradaria.wear.model.detail.DetailItem;
import cn.dradaria.wear.presenter.AppointListTracker;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.search.SearchRecommendPresenter;
import cn.dradaria.wear.ui.main.view.WrapContentLinearLayoutManager;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.SensitiveWordCache;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.HybridLauncher;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.AppointButton;
import cn.dradaria.wear.view.AppointTextView;
import cn.dradaria.wear.view.AutoLoadListView;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.HorizontalSearchView;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.view.RecommendDataView;
import cn.dradaria.wear.view.RecommendTitles;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewadapter.AppListAdapter;
import cn.dradaria.wear.viewadapter.SearchResultRecommendAdapter;
import cn.dradaria.wear.viewinterface.TopicView;

import java.util.HashMap;
import java.util.List;

public abstract class NeoSearchResultFragment extends BaseFragment<SearchRecommendPresenter> implements
        View.OnClickListener, TopicView<AppListSource> {

    /**
     * Placeholder over the list; the code here drives it only through setState, using 0 for
     * loading, 1 with failure text, 2 from hideLoading and 3 with no-data text.
     */
    protected EmptyViewLayout emptyView;

    protected Context context;
    protected LinearLayout headerLayout;
    protected AutoLoadListView appListView;
    /**
     * Inflated on the first onCreateView and returned again on later calls, so the list, header,
     * footer and adapter built with it survive view recreation.
     */
    protected View cachedRootView;
    private HorizontalSearchView searchView;
    private AppListAdapter adapter;
    private String keyword;
    private View footerView;
    /**
     * Built on the first feedback click and kept, so later clicks show the same dialog instance.
     */
    private Dialog feedbackDialog;

    private boolean fromWandoujia;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for inflating headers and dialogs and for starting detail screens; showTopics
        // returns early while it is null.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the keyword stays null and the presenter receives a
        // null bundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getParcelable("hook") != null) {
                hook = (Hook) bundle.getParcelable("hook");
            }
            keyword = bundle.getString("keyword");
            fromWandoujia = TextUtils.equals(bundle.getString("key_source"), "wandoujia_source");
            // Writes the current hook back into the arguments, so the bundle handed to the
            // presenter carries the hook from the arguments, or the field's earlier value when
            // none was given.
            bundle.putParcelable("hook", hook);
        }

        // Whatever came from the arguments, the field ends up as the subclass's search hook built
        // from the keyword; onCreateView later hands this hook to the adapter and the click
        // handlers.
        hook = createSearchHook(keyword);

        initPresenter(bundle);
    }


    /**
     * Supplies the hook used by the result list and row clicks; keyword may be null when the
     * fragment has no arguments.
     */
    protected abstract Hook createSearchHook(String keyword);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the tree and registers listeners; later calls reuse it, so
        // the header and footer are set up once.
        if (cachedRootView == null) {
            cachedRootView = inflater.inflate(R.layout.fragment_search_result, container, false);
            appListView = (AutoLoadListView) cachedRootView.findViewById(R.id.pull_app_list);
            cachedRootView.setBackgroundResource(R.color.window_background);
            emptyView = (EmptyViewLayout) cachedRootView.findViewById(R.id.empty);
            emptyView.setLoadingGifImg(R.drawable.nubia_loading_search);
            // Turns off every list divider; the footer shows its own divider view instead.
            appListView.setFooterDividersEnabled(false);
            appListView.setHeaderDividersEnabled(false);
            appListView.setDivider(null);
            appListView.setDividerHeight(0);
            // The header is inflated without a parent and is attached to the list only later, by
            // showTopics.
            headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head_search_result, null, false);
            headerLayout.findViewById(R.id.search_fb_id).setOnClickListener(this);
            footerView = inflater
                    .inflate(R.layout.list_header_footer, null, false);
            // The footer is added with null data and as not selectable, so it never acts as a
            // clickable item.
            footerView.setEnabled(false);
            footerView.setClickable(false);
            View diver = footerView.findViewById(R.id.divider_bottom_card);
            diver.setVisibility(View.VISIBLE);
            appListView.addFooterView(footerView, null, false);
            searchView = (HorizontalSearchView) cachedRootView
                    .findViewById(R.id.horizontal_search_view);
            // createAdapter is the point to swap in a different adapter; it receives the hook
            // already set in onCreate.
            adapter = createAdapter(context, hook);
            appListView.setAdapter(adapter);
            appListView.setOnLoadListener(new AutoLoadListView.OnLoadListener() {
                @Override
                public void onLoad(AutoLoadListView listView) {
                    // Reaching the end of the list is handed to presenter.hideLoading.
                    presenter.hideLoading();
                }

                @Override
                public void onScrollIdleChanged(boolean isIdle) {
                    // Auto downloads are allowed only while scrolling is idle and turned off while
                    // the list moves.
                    CommonUtils.setAutoDownload(isIdle);
                }
            });
            appListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // Header and footer rows carry null data, so for them
                            // getItemAtPosition yields null and the tap is ignored; every other
                            // row is expected to hold an AppInfoBean.
                            AppInfoBean item = (AppInfoBean) parent.getItemAtPosition(position);
                            if (item == null) {
                                return;
                            }
                            // Opens the detail screen first, then lets the subclass report the
                            // click, then records the search click through ABTestUtil.
                            ActivityAppDetailPresenter.startAppDetail(context, item, hook);
                            onAppClicked(item, keyword);
                            ABTestUtil.trackSearchClick();
                        }
                    });
            // Retry on the empty view takes the same path as onViewCreated, through
            // presenter.hideLoading.
            emptyView.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.hideLoading();
                }
            });

        } else {
            // A reused root may still hang off its old container; it is detached because a view
            // that already has a parent cannot be added to another one.
            ViewParent parent = cachedRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(cachedRootView);
            }
        }
        return cachedRootView;
    }


    /**
     * Overridable factory for the list adapter; the default builds an AppListAdapter from the
     * context and hook.
     */
    protected AppListAdapter createAdapter(Context context, Hook hook) {
        return new AppListAdapter(context, hook);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // presenter is already set here because onCreate ran initPresenter.
        presenter.hideLoading();
    }


    /**
     * Called after the detail screen is opened, from both list rows and header rows, with the
     * fragment's keyword.
     */
    protected abstract void onAppClicked(AppInfoBean appInfoBean, String keyword);

    @Override
    public void showData(AppListSource object) {
        // Hides the placeholder before swapping in the new data source, then redraws the list.
        emptyView.setVisibility(View.GONE);
        adapter.setDataSource(object);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        emptyView.setState(0);
    }

    @Override
    public void hideLoading() {
        emptyView.setState(2);
    }

    /**
     * Reveals the install-again view of a row after that row's app is updated or uninstalled.
     */
    public class InstallAgainListener implements VersionClickListener {
        private RecommendDataView installAgainView;

        public InstallAgainListener(RecommendDataView installAgainView2) {
            this.installAgainView = installAgainView2;
        }

        @Override
        public void onClick(InstallAction action, VersionBean item) {

            try {
                // With RecommendTitles.enabled set, bindAppItem never attaches this listener, and
                // any call is ignored.
                if (RecommendTitles.enabled){
                    return;
                }
                // Other install actions leave the view untouched, and a null item is skipped.
                if (action == InstallAction.INSTALL_UPDATE
                        || action == InstallAction.UNINSTALL) {

                    if (item != null) {

                        int position = item.getPosition();
                        // Refreshes using the position stored on the version item, then makes the
                        // view visible.
                        installAgainView.refreshInstallAgain(position, false, "search");
                        installAgainView.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void showError(String message) {
        EmptyViewLayout targetView;
        int stateCode;

        // An empty search result gets the no-data state instead of the failure state
        if (!TextUtils.isEmpty(message) && TextUtils.equals(message, AppContext.getResources().
                getString(R.string.sorry_search_nothing))) {
            // Example: a message equal to the sorry_search_nothing string shows as no-data with
            // state 3; null, empty or any other text becomes failure text with state 1.
            emptyView.setNoDataText(message);
            targetView = emptyView;
            stateCode = 3;
        } else {
            emptyView.setFailedText(message);
            targetView = emptyView;
            stateCode = 1;
        }
        targetView.setState(stateCode);
    }

    @Override
    public void showWarning(String msg) {
    }

    @Override
    public void onRefresh() {
        // A refresh always lands on the no-data state with the no_search_app text, state 3.
        emptyView.setNoDataTextRes(R.string.no_search_app);
        emptyView.setState(3);
    }

    @Override
    public void loadMoreComplete() {
        appListView.finishLoading();
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void hideEmpty() {

        // Only the list's loading footer is finished; the empty view's state is not changed here.
        appListView.loadingComplete();
        appListView.setFooterDividersEnabled(false);
    }


    /**
     * Runs last in bindAppItem, after all default binding, so an override can adjust any of it;
     * the default does nothing.
     */
    protected void onBindAppItem(View convertView, View itemView, AppListSource source, int position) {
    }


    /**
     * Fills one app row from source at position and returns convertView; itemView is the part that
     * gets the click listener. Child views are looked up through ViewUtils.findViewCached on
     * convertView.
     */
    protected View bindAppItem(View convertView, View itemView,
                             final AppListSource source, int position) {

        final AppInfoBean appInfo = source.getAppInfo(position);
        ImageBadger imageBadger = (ImageBadger) ViewUtils.findViewCached(convertView,
                R.id.image_badger);
        imageBadger.setCornerType(appInfo.getCornerType());
        ImageView iconView = (ImageView) ViewUtils.findViewCached(convertView,
                R.id.iv_app_list_icon);

        TextView nameView = (TextView) ViewUtils.findViewCached(convertView,
                R.id.tv_app_list_name);
        TextView downloadNumberView = (TextView) ViewUtils
                .findViewCached(convertView, R.id.tv_app_list_download_number);

        TextView sizeView = (TextView) ViewUtils.findViewCached(convertView,
                R.id.tv_app_list_size);
        TextView introView = (TextView) ViewUtils.findViewCached(convertView,
                R.id.tv_app_list_intro);

        ImageView updateIntroIcon = (ImageView) ViewUtils.findViewCached(
                convertView, R.id.iv_app_list_intro_icon);

        InstallButton installButton = (InstallButton) ViewUtils.findViewCached(
                convertView, R.id.btn_app_list_install);

        // Each bind creates a new InstallButtonPresenter for this row's app and gives it to the
        // button.
        installButton.setHook(hook);
        InstallButtonPresenter presenter = new InstallButtonPresenter(appInfo);

        RecommendDataView installAgainView;
        // The install-again view is looked up and reset to hidden only while
        // RecommendTitles.enabled is off; its listener reveals it again after an update or
        // uninstall.
        if (!RecommendTitles.enabled) {
            installAgainView = (RecommendDataView) ViewUtils.findViewCached(
                    convertView, R.id.install_again_view);
            installAgainView.setVisibility(View.GONE);
            presenter.setListAdapter(new InstallAgainListener(installAgainView));
        }
        installButton.setInstallPresenter(presenter);
        // The tag stores the row position on the install button.
        installButton.setTag(position);

        nameView.setText(source.getName(position));

        // The badge gets explicit bounds because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable without bounds.
        Drawable drawable = AppContext.getResources().getDrawable(
                R.drawable.ns_official);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        nameView.setCompoundDrawablePadding((int) AppContext.getResources().getDimension(R.dimen.ns_8_dp));
        // Type 28 marks an official app and shows the badge after the name
        nameView.setCompoundDrawables(null, null,
                source.getAppInfo(position).getVersionInfo().getOfficialType() == 28 ? drawable : null, null);
        downloadNumberView.setText(appInfo.getDownloadNumber());
        sizeView.setText(source.getFormattedSize(position));
        // The summary line takes the update time, package name and date text for this position.
        AppSummaryUi.bindSummaryUi(context,
                updateIntroIcon,
                source.getUpdateTime(position),
                introView,
                source.getPackageName(position),
                source.getDateText(position));

        ImageLoaderManager.getInstance().displayImage(
                appInfo.getIconUrl(), iconView,
                CommonUtils.getDefaultImageOptions(AppContext.getApplication()));
        if (appInfo.getAdInfo() != null) {
            ViewUtils.findViewCached(convertView, R.id.tv_soft_ad).setVisibility(View.VISIBLE);
        }
        // Clicking the row opens the detail screen; here the search click is recorded before
        // onAppClicked, the reverse of the list's item listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivityAppDetailPresenter.startAppDetail(context, appInfo, hook);
                ABTestUtil.trackSearchClick();
                onAppClicked(appInfo, keyword);
            }
        });

        List<DetailItem> subItems = source.getSubItems(position);
        LinearLayout subLayout = (LinearLayout) ViewUtils.findViewCached(convertView, R.id.quickapp_list);

        // Sub-item rows appear only when the list is non-null and non-empty; otherwise the
        // container is hidden.
        if (subItems != null && subItems.size() > 0) {
            subLayout.setVisibility(View.VISIBLE);
            // Old sub-rows are cleared first so binding the same layout again does not stack
            // duplicates.
            subLayout.removeAllViews();
            for (final DetailItem quickApp : subItems) {
                View subView = LayoutInflater.from(context).inflate(R.layout.item_quickapp_list, null,
                        false);
                TextView appName = (TextView) ViewUtils.findViewCached(subView, R.id.tv_quickapp_name);
                appName.setText(quickApp.getTitle());
                Button btnOpen = (Button) ViewUtils.findViewCached(subView, R.id.btn_quickapp_open);

                btnOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramAnonymousView) {
                        try {
                            // Opens the sub-item from its summary and record path; the open event
                            // is reported only if the launch does not throw, because an
                            // ActivityNotFoundException skips the report.
                            HybridLauncher.launchHybridApp(quickApp.getSummary(), quickApp.getRecord().getPath(), context,
                                    "neoStore_search_result");
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("rpkPackageName", quickApp.getSummary());
                            params.put("rpkName", quickApp.getTitle());
                            params.put("rpkItemId", quickApp.getRecord().getId());
                            BigDataReporter.reportEvent("e_direct_app_open", params);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                subLayout.addView(subView);

            }
        } else {
            subLayout.setVisibility(View.GONE);
        }
        onBindAppItem(convertView, itemView, source, position);
        return convertView;
    }

    /**
     * The presenter must exist before onViewCreated, because hideLoading is called there.
     */
    public void initPresenter(Bundle bundle) {
        presenter = new SearchRecommendPresenter(this, bundle);
        // The presenter is attached right after creation, before any view exists.
        presenter.onAttach();
    }

    /**
     * Derives, from the fragment's hook, the hook handed to the horizontal recommendation adapter
     * in showTopics.
     */
    protected abstract Hook decorateHook(Hook parentHook);

    @Override
    public void showBanners(List<RatedItem> list) {
        // Related words go straight to the horizontal search view.
        searchView.drawRelatedWords(list);
    }


    /**
     * Rebuilds the list header: warning tip, appoint rows followed by app rows, and the
     * recommendation strip, then attaches the header to the list. object supplies the app rows,
     * list the strip, recTitle its title and showMore the more link.
     */
    @Override
    public void showTopics(List<AppointItem> appoints, AppListSource object, List<AppItem> list, String recTitle, boolean showMore) {
        // Skips all work once the fragment is detached, since getString and the header setup need
        // an attached fragment.
        if (!isAdded() || context == null) {
            return;
        }

        TextView warningTip = (TextView) headerLayout.findViewById(R.id.tv_search_warning_tip);
        // A non-empty warning word for the keyword shows the tip and records it as shown through
        // SensitiveWordCache.
        String checkedRegularString = SensitiveWordCache.getWarningWord(keyword);
        if (TextUtils.isEmpty(checkedRegularString)) {
            warningTip.setVisibility(View.GONE);
        } else {
            warningTip.setVisibility(View.VISIBLE);
            warningTip.setText(getString(R.string.str_search_warning_tip, checkedRegularString));
            SensitiveWordCache.markWarningShown(keyword);
        }
        // head_list is cleared and refilled only when object has rows; with a null or empty object
        // its earlier rows stay in place and no appoint rows are added.
        if (object != null && object.getCount() > 0) {
            LinearLayout headListView = (LinearLayout) headerLayout.findViewById(R.id.head_list);
            headListView.removeAllViews();
            if (appoints != null && appoints.size() > 0) {
                int size = appoints.size();
                for (int i = 0; i < size; i++) {
                    View convertView = LayoutInflater.from(context).inflate(R.layout.item_my_appoint_list, null, false);
                    RelativeLayout appointItemLayout = (RelativeLayout) convertView.findViewById(R.id.appoint_item_layout);
                    // Rows get side padding of ns_8_dp and no vertical padding.
                    int padding = (int) AppContext.getResources().getDimension(R.dimen.ns_8_dp);
                    appointItemLayout.setPadding(padding, 0, padding, 0);
                    headListView.addView(bindAppointItem(convertView,appoints, i));
                }
            }
            int count = object.getCount();
            for (int j = 0; j < count; j++) {
                final View convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, null, false);
                RelativeLayout appItemLayout = (RelativeLayout) convertView.findViewById(R.id.app_item_layout);
                int padding = (int) AppContext.getResources().getDimension(R.dimen.ns_8_dp);
                appItemLayout.setPadding(padding, 0, padding, 0);
                // bindAppItem receives the fresh row as convertView and its inner layout as the
                // clickable item view.
                headListView.addView(bindAppItem(convertView, appItemLayout, object, j));
                final AppInfoBean appInfo = object.getAppInfo(j);
                // Ad exposure is posted to the row so it runs after the row is attached and laid
                // out, not during binding.
                convertView.post(new Runnable() {
                    @Override
                    public void run() {
                        AdManagerProxy.exposeAd(appInfo, convertView, R.id.iv_app_list_icon);
                    }
                });
            }
        }
        // The recommendation strip is shown only for a non-empty list, and a new adapter and
        // layout manager are set on every call.
        if (list != null && list.size() > 0) {
            headerLayout.findViewById(R.id.head_grid_layout).setVisibility(View.VISIBLE);
            Hook decorateHook = decorateHook(hook);
            SearchResultRecommendAdapter resultRecommendAdapter = new SearchResultRecommendAdapter(context, decorateHook);
            RecyclerView headerView = (RecyclerView) headerLayout.findViewById(R.id.head_grid);

            WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(context);
            // Horizontal layout that prefetches four items when the strip comes into view.
            wrapContentLinearLayoutManager.setInitialPrefetchItemCount(4);
            wrapContentLinearLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
            headerView.setLayoutManager(wrapContentLinearLayoutManager);
            headerView.setAdapter(resultRecommendAdapter);
            resultRecommendAdapter.setItems(list);
            resultRecommendAdapter.notifyDataSetChanged();
            ((TextView) headerLayout.findViewById(R.id.text_rec)).setText(recTitle);

            TextView moreView = (TextView) headerLayout.findViewById(R.id.tv_title_more);
            // The more link is hidden unless showMore is set; its click opens the topic or label
            // through the presenter.
            if (showMore) {
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.openTopicOrLabel(context);
                    }
                }
            });
        } else {
            headerLayout.findViewById(R.id.head_grid_layout).setVisibility(View.GONE);
        }
        // Removing before adding keeps a single copy of the header when showTopics is called more
        // than once. Removing a header that is not present simply returns false.
        appListView.removeHeaderView(headerLayout);
        appListView.addHeaderView(headerLayout);
    }

    /**
     * Fills one appoint row and returns it; the separator line is hidden only at position 0, so
     * with three rows the lines show above rows 1 and 2.
     */
    private View bindAppointItem(View convertView, List<AppointItem> appoints, int position) {
        ImageView appointIcon = (ImageView) convertView.findViewById(R.id.iv_appoint_icon);
        TextView appointName = (TextView) convertView.findViewById(R.id.tv_appoint_name);
        TextView predictTime = (TextView) convertView.findViewById(R.id.tv_appoint_time);
        AppointTextView appointNum = (AppointTextView) convertView.findViewById(R.id.tv_appoint_num);
        View lineView = convertView.findViewById(R.id.line_id);
        lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        AppointButton appointBtn = (AppointButton) convertView.findViewById(R.id.btn_appoint);
        final AppointItem appointItem = appoints.get(position);
        AppointDetail appointDetail = appointItem.getAppoint();
        ImageLoaderManager.getInstance().displayImage(appointDetail.getIconUrl(), appointIcon, CommonUtils.getDefaultImageOptions(context));
        appointName.setText(appointDetail.getName());
        predictTime.setText(context.getString(R.string.predict_time, appointDetail.getPredictTime()));
        appointNum.setText(context.getString(R.string.appoint_num, appointDetail.getAppointNum()));

        // One AppointListTracker is shared by the button and the count text, so both work from the
        // same appoint item.
        AppointListTracker installButtonPresenter = new AppointListTracker(appointItem);
        appointBtn.setPresenter(installButtonPresenter);
        appointNum.setPresenter(installButtonPresenter);
        // Tapping the row opens the appoint detail through the presenter.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openAppointDetail(context,appointItem);
            }
        });
        return convertView;
    }

    /**
     * The only view registered here is the header's feedback link; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_fb_id) {
            showFeedbackDialog();
        }
    }

    private void showFeedbackDialog() {
        // The dialog is built once; the keyword text and callbacks set here stay with it for every
        // later show.
        if (feedbackDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_search_fb, null);
            LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
            // Fixes the content area to the ns_164_dp height.
            android.view.ViewGroup.LayoutParams contentParam = content.getLayoutParams();
            contentParam.height = AppContext.getResources().getDimensionPixelSize(R.dimen.ns_164_dp);
            content.setLayoutParams(contentParam);
            Button btnCancel = (Button) view.findViewById(R.id.footer_close_button);
            btnCancel.setText(R.string.cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedbackDialog != null) {
                        feedbackDialog.dismiss();
                    }
                }
            });

            Button btnConfirm = (Button) view.findViewById(R.id.footer_confirm_button);
            btnConfirm.setText(R.string.comfirm);
            ApiCallback<IndexBean> callback = new ApiCallback<IndexBean>() {
                @Override
                public void onSuccess(IndexBean indexbean, String msg) {
                    ToastUtils.showToast(R.string.feedback_success, Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(AppException e, String msg) {
                    ToastUtils.showToast(R.string.feedback_failed, Toast.LENGTH_SHORT);
                }
            };
            // The confirm listener sends feedback through a WeakApiCallback built from context and
            // the toast callback, so the result shows a success or failure toast.
            final WeakApiCallback<IndexBean, Context> weakApiCallback = new WeakApiCallback<IndexBean, Context>(context, callback);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the request is sent, so the result toast appears
                    // with no dialog on screen.
                    if (feedbackDialog != null) {
                        feedbackDialog.dismiss();
                    }
                    RequestProxy.getInstance().sendFeedback(keyword, "", 13, weakApiCallback);
                }
            });
            TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title_id);
            dialogTitle.setText(R.string.str_search_dialog_title);

            TextView textView = (TextView) view.findViewById(R.id.agreement);
            // Html.fromHtml renders the markup in the search_dialog_content string, with the
            // keyword formatted in.
            textView.setText(Html.fromHtml(
                    getResources().getString(R.string.search_dialog_content, keyword)));

            feedbackDialog = new Dialog(context, R.style.ctaDialog);
            feedbackDialog.setContentView(view);
        }

        // Later calls only show the existing dialog again.
        feedbackDialog.show();
    }
}
