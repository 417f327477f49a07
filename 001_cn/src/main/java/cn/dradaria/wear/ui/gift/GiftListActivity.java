/*
 * Lists the gifts of one app, passed as the "app_info" extra, with the title, header and footer
 * chosen by the "type" extra. onCreate runs initView, which reads the extras and wires the list,
 * empty view, install button and tap handling. It then runs loadGifts, which gives the app id,
 * type and gift count to a GiftListPresenter, starts loading and reports an exposure. The
 * presenter drives the PagedView callbacks, which set the empty view state and turn pull-up
 * loading on or off. Tapping a gift opens GiftDetailActivity with a detail type and id derived
 * from the gift's coupon status.
 */
package cn.dradaria.wear.ui.gift;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.GiftCouponStatus;
import cn.dradaria.wear.presenter.GiftListPresenter;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.GiftListAdapter;
import cn.dradaria.wear.viewinterface.PagedView;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 对于单个APP礼包列表界面
 */
public class GiftListActivity extends BaseFragmentActivity<GiftListPresenter> implements PagedView<List<GiftBean>> {

    private PullToRefreshListView refreshList;
    private ListView listView;
    private EmptyViewLayout emptyView;

    private AppInfoBean appInfo;
    private int giftType;
    private TextView giftNumberView;
    private GiftListAdapter adapter;

    /**
     * Needs the appInfo and giftType that initView sets. GiftListPresenter receives the id, type
     * and count keys, where count is the app's gift count.
     */
    private void loadGifts() {
        Bundle args = new Bundle();
        args.putInt("id", appInfo.getId());
        args.putInt("type", giftType);
        args.putInt("count", appInfo.getGiftCount());
        presenter = new GiftListPresenter(this, args);
        presenter.onAttach();
        presenter.load();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("where", "礼包列表");
        map.put("softItemId", appInfo.getSoftItem().getId());
        // The soft item's extra JSON is merged into the report map alongside softItemId.
        BigDataReporter.mergeJsonString(map, appInfo.getSoftItem().getExtraJson());
        BigDataReporter.reportPositionExposure(map);

    }

    private void initView() {

        giftType = getIntent().getIntExtra("type", 0);
        appInfo = getIntent().getParcelableExtra("app_info");
        // Without an app the page cannot be built, so it fails at once.
        if (appInfo == null) {
            throw new IllegalArgumentException("GiftListActivity ");
        }
        NeoStoreLog.debugWithTag(tag, "initView: " + appInfo.getExtraProperty());
        // Type 0 titles the page with the app name and adds an app header below. Any other type
        // uses the generic gift activity title and gets a footer button in loadMoreComplete.
        if (giftType == 0) {
            setTitle(appInfo.getName() + AppContext.getResources().getString(R.string.gift));
        } else {
            setTitleRes(R.string.gift_activity);
        }

        refreshList = (PullToRefreshListView)findViewById(R.id.list);
        listView = refreshList.getRefreshableView();
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        emptyView = (EmptyViewLayout)findViewById(R.id.empty);
        // Retry and pull-up both call presenter.load(). The presenter is created in loadGifts
        // after initView, but the listeners read the field only when triggered.
        emptyView.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        listView.setEmptyView(emptyView);
        adapter = new GiftListAdapter(this, giftType, appInfo);
        listView.setAdapter(adapter);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.load();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with no gift, such as the header, give null and are ignored.
                GiftBean gift = (GiftBean)parent.getAdapter().getItem(position);
                if (gift != null) {
                    Intent intent = new Intent();
                    intent.setClass(GiftListActivity.this, GiftDetailActivity.class);
                    intent.putExtra("app_info", appInfo);
                    // With no coupon info the status defaults to the first GiftCouponStatus
                    // constant; otherwise the status int indexes values().
                    GiftCouponStatus status = GiftCouponStatus.values()[0];
                    if (gift.getCouponInfo() != null) {
                        status = GiftCouponStatus.values()[gift.getCouponInfo().getStatus()];
                    }
                    // The default is type 1 with the gift's own id. ENABLE_PICK_UP with pickup ids
                    // gives type 3 and the first pickup id, and EXCHANGED with exchanged ids gives
                    // type 2 and the first exchanged id. An empty or null id array keeps type 1.
                    // These types pick GiftDetailActivity's layouts.
                    int type = 1;
                    int giftId = gift.getId();
                    if (GiftCouponStatus.ENABLE_PICK_UP.equals(status)) {
                        int[] giftIds = gift.getPickupIds();
                        if (giftIds != null && giftIds.length > 0) {
                            type = 3;
                            giftId = giftIds[0];
                        }

                    } else if (GiftCouponStatus.EXCHANGED.equals(status)) {
                        int[] giftIds = gift.getExchangedIds();
                        if (giftIds != null && giftIds.length > 0) {
                            type = 2;
                            giftId = giftIds[0];
                        }
                    }

                    intent.putExtra("type", type);
                    intent.putExtra("id", giftId);
                    // GiftDetailActivity adds this resource extra to its exposure report.
                    intent.putExtra("resource", "礼包列表");
                    startActivity(intent);
                }

            }
        });

        HorizontalProgressInstallButton installButton = (HorizontalProgressInstallButton)findViewById(R.id.btn_app_install);

        InstallButtonPresenter installPresenter = new InstallButtonPresenter(appInfo);
        installButton.setInstallPresenter(installPresenter);

        // The install button reports under the GIFT_LIST exhibition type.
        hook = new Hook(ExhibitionType.GIFT_LIST.name());
        installButton.setHook(hook);
        
        if (giftType == 0) {
            View header = LayoutInflater.from(this).inflate(R.layout.item_app_gift_list, null);
            ImageView iconView = (ImageView)header.findViewById(R.id.iv_app_list_icon);
            ImageLoaderManager.getInstance().displayImage(appInfo.getSoftItem().getIcon().getUrl(), iconView,
                    CommonUtils.createImageOptions(R.drawable.ns_default_icon_162px));
            ((TextView)header.findViewById(R.id.tv_app_list_name)).setText(appInfo.getName());
            ((TextView)header.findViewById(R.id.tv_app_list_download_number)).setText(appInfo.getDownloadNumber());
            ((TextView)header.findViewById(R.id.tv_app_list_size)).setText(CommonUtils.formatSize(appInfo.getSoftItem().getSize()));
            // giftNumberView exists only for type 0, which is why selectPage checks it for null.
            giftNumberView = (TextView)header.findViewById(R.id.tv_app_gift_number);
            SpannableStringBuilder builder = CommonUtils.buildHighlightedText(this,
                    getString(R.string.gift_number),
                    String.valueOf(appInfo.getGiftCount()),
                    R.style.TextStyle_12sp_red_alpha100);
            giftNumberView.setText(builder);
            listView.addHeaderView(header);
        }

    }

    /**
     * Pulling is turned off while loading and after an error, and showData turns it back on as
     * pull-from-end.
     */
    @Override
    public void showLoading() {
        emptyView.setState(0);
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showError(String message) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void showData(List<GiftBean> gifts) {
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter.setGifts(gifts);
    }

    /**
     * Ends the pull-to-refresh animation that a pull-up started.
     */
    @Override
    public void onRefresh() {
        refreshList.onRefreshComplete();

    }

    @Override
    public void hideLoading() {
        emptyView.setState(2);
    }

    /**
     * Shows the page argument as the number in the header's gift count text.
     */
    @Override
    public void selectPage(int page) {
        if (giftNumberView != null) {
            SpannableStringBuilder builder = CommonUtils.buildHighlightedText(this,
                    getString(R.string.gift_number),
                    String.valueOf(page),
                    R.style.TextStyle_12sp_red_alpha100);
            giftNumberView.setText(builder);
        }

    }

    @Override
    public void showWarning(String message) {

    }

    @Override
    public void hideEmpty() {
        emptyView.setNoDataTextRes(R.string.no_gift);
        emptyView.setState(3);

    }

    @Override
    public void onAttach() {

    }

    /**
     * Turns pulling off. For non-zero types it also appends a non-selectable footer whose button
     * opens GiftCenterActivity.
     */
    @Override
    public void loadMoreComplete() {
        refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        if (giftType != 0) {
            View footer = LayoutInflater.from(this).inflate(R.layout.footer_go_more_gift, null, false);
            Button moreButton = (Button)footer.findViewById(R.id.btn_more_gift);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GiftListActivity.this, GiftCenterActivity.class);
                    GiftListActivity.this.startActivity(intent);
                }
            });
            listView.addFooterView(footer, null, false);
        }

    }

    /**
     * initView runs first because loadGifts reads the appInfo and giftType that it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list);
        initView();
        loadGifts();

    }
}
