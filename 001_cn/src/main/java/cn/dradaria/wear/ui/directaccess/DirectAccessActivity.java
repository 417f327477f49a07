/*
 * Shows a topic's items as a list coloured by the TopicBean passed as "topic_bean". onCreate reads
 * the topic, closing the activity if it is missing, then builds a TopicItemListPresenter from the
 * intent extras. Next it sets up the views and starts loading; the presenter returns items through
 * showData. Above the list sits a header with an image and the topic description. As that header
 * scrolls away, the scroll header and title fade in. The listView, emptyView, presenter and tag
 * fields are inherited from BasePullRefreshActivity.
 */
package cn.dradaria.wear.ui.directaccess;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppListStyle;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.detail.DetailItem;
import cn.dradaria.wear.presenter.BaseView;
import cn.dradaria.wear.presenter.TopicItemListPresenter;
import cn.dradaria.wear.ui.BasePullRefreshActivity;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.DirectAccessAdapter;

import java.util.List;

/**
 * 直接服务
 * --只做一个基本的列表呈现
 */
public class DirectAccessActivity extends BasePullRefreshActivity<BaseView, DetailItem> implements View.OnClickListener {
    /**
     * Non-null whenever initViews and addHeader run; onCreate returns early otherwise.
     */
    private TopicBean topic;
    private TextView titleView;
    private ImageView scrollHeadView;
    /**
     * Colour strings from the topic, later passed to Color.parseColor; an empty string leaves that
     * colour unset.
     */
    private AppListStyle style;
    private DirectAccessAdapter adapter;
    private ImageView headerImage;
    private ListView refreshableListView;

    private void readTopicExtra() {
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            topic = bd.getParcelable("topic_bean");
        }
        // Missing extras and a missing parcel both end here; finish does not stop onCreate, so
        // onCreate checks topic again.
        if (topic == null) {
            finish();
            return;
        }
        NeoStoreLog.debugWithTag(tag, "mTopicBean:" + topic.toString());
        style = new AppListStyle();
        style.setBackgroundColor(topic.getBackgroundColor());
        style.setTextColor(topic.getTextColor());
    }

    private void checkPresenter() {
        // The presenter gets the whole extras bundle, not just the topic.
        presenter = new TopicItemListPresenter(this, getIntent().getExtras());
        presenter.onAttach();
    }

    private void initViews() {
        // Only applied when a colour is set; Color.parseColor throws IllegalArgumentException on a
        // string it cannot parse.
        if (style != null && !TextUtils.isEmpty(style.getBackgroundColor())) {
            View rootLayout = findViewById(R.id.root_bg);
            rootLayout.setBackgroundColor(Color.parseColor(style.getBackgroundColor()));
        }
        setTitle(topic.getTitle());

        View backLayout = findViewById(R.id.title_layout);
        backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);
        scrollHeadView = (ImageView) findViewById(R.id.scroll_view_head);
        View backBtn = findViewById(R.id.back_arrow_subject);
        backBtn.setOnClickListener(this);
        View searchEntrance = findViewById(R.id.search_button_entrance);
        searchEntrance.setOnClickListener(this);
        listView =  (PullToRefreshListView) findViewById(R.id.pull_app_list);
        // Pulling stays off until showData switches it to PULL_FROM_END.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView = (EmptyViewLayout) findViewById(R.id.empty);
        refreshableListView = listView.getRefreshableView();
        listView.setEmptyView(emptyView);
        // Both calls together remove the row dividers.
        refreshableListView.setDividerHeight(0);
        refreshableListView.setDivider(null);
        adapter = new DirectAccessAdapter(this);
        adapter.setSelectedColor(getResources().getColor(R.color.transparent));
        adapter.setColorConfig(style);
        listView.setAdapter(adapter);
        addHeader();
        setupListeners();

        // Scroll distance in pixels over which the fade runs from 0 to 1.
        final int headHeight = getResources().getDimensionPixelSize(R.dimen.ns_160_dp);
        listView.setScrollListener(new PullToRefreshListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Any non-empty colour except "#FFFFFF" is used. Because equals is case-sensitive,
                // "#ffffff" is still applied. No colour or exact "#FFFFFF" falls back to
                // color_main.
                if (style != null && !TextUtils.isEmpty(style.getBackgroundColor())
                        && !"#FFFFFF".equals(style.getBackgroundColor())) {
                    scrollHeadView.setBackgroundColor(Color.parseColor(style.getBackgroundColor()));
                } else {
                    scrollHeadView.setBackgroundColor(getResources().getColor(R.color.color_main));
                }
                // fade in the title bar as the header scrolls out of view
                View firstVisibleChildView = refreshableListView.getChildAt(0);
                float percent = 0;
                if (firstVisibleChildView != null) {
                    // Worked example with headHeight 480: firstVisibleItem 1 and a child top of
                    // -120 give top 120, so percent is 0.25. Any firstVisibleItem above 1, or top
                    // above 480, gives 1. Item 0, or top at 0 or below, leaves 0.
                    int top = -firstVisibleChildView.getTop();
                    if (top > 0 && top <= headHeight && firstVisibleItem == 1) {
                        percent = (float) top / (float) headHeight;
                    } else if (firstVisibleItem > 1 || top > headHeight) {
                        percent = 1;
                    }
                }
                scrollHeadView.setAlpha(percent);
                titleView.setAlpha(percent);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        });

        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        presenter.load();
    }

    private void addHeader() {
        // The description-header image URL falls back to the topic's general image URL when empty.
        String path = TextUtils.isEmpty(topic.getHeaderImageUrl()) ? topic.getImageUrl() : topic.getHeaderImageUrl();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.listview_headerview, null, false);
        // Passing false for isSelectable keeps the header from being clicked or selected as a list
        // row.
        refreshableListView.addHeaderView(headerView, null, false);
        headerImage = (ImageView) headerView.findViewById(R.id.header_album);
        // This resource stays behind the image that ImageLoaderManager loads into the same view.
        headerImage.setBackgroundResource(R.mipmap.direct_service_head_bg);
        ImageLoaderManager.getInstance().displayImage(path, headerImage);
        TextView textTv =  (TextView) headerView.findViewById(R.id.text_tv);
        textTv.setText(topic.getDescription());
        if (style != null && !TextUtils.isEmpty(style.getTextColor())) {
            int textColor = Color.parseColor(style.getTextColor());
            textTv.setTextColor(textColor);
        }
    }

    @Override
    public void showData(List<DetailItem> data) {
        // Replaces all items rather than appending, then re-enables pulling from the end.
        super.showData(data);
        NeoStoreLog.debugWithTag(tag, "setListData: ");
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter.clearItems();
        adapter.addItems(data);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // Both the back arrow and the title close the screen.
        if (R.id.back_arrow_subject == v.getId() || R.id.title == v.getId()) {
            finish();
        } else if (R.id.search_button_entrance == v.getId()) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated under the translucent status
        // bar.
        CommonUtils.setTranslucentStatusBar(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }
        setContentView(R.layout.activity_direct_access);
        readTopicExtra();
        // readTopicExtra may already have called finish. Stop here so initViews never runs with a
        // null topic.
        if (topic == null) {
            return;
        }
        // Must come before initViews, which calls presenter.load and wires the retry button to it.
        checkPresenter();
        initViews();
    }
}
