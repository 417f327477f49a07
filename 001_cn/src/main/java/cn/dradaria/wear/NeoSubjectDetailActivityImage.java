/*
 * Shows a topic page: an image header with a description, a themed app list, and an optional "more
 * topics" footer. onCreate sets the layout and creates the TopicDetailPresenter before initViews,
 * because initViews calls presenter.load(). initViews reads the TopicBean from the intent, builds
 * an AppListStyle from its colors and uses it to style the page, header, adapter and footer. Load
 * results come back through the BaseListView callbacks, which switch the empty view and the pull
 * mode. A scroll listener fades the top bar and title in as the header scrolls away.
 */
package cn.dradaria.wear;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.ActivityResultView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.AppListStyle;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.presenter.TopicDetailPresenter;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.ThemedAppListAdapter;
import cn.dradaria.wear.viewinterface.BaseListView;

public abstract class NeoSubjectDetailActivityImage extends BaseFragmentActivity<ActivityResultView> implements AdapterView.OnItemClickListener, BaseListView<AppListSource> {
    private static final String TAG = "SubjectDetailActivityImage";
    protected ImageView headerImage;
    protected ListView listView;
    private Context context;
    /**
     * Set in onCreate from "isFromTopicList", so a page opened from the topic list gets no footer.
     */
    protected boolean showMoreTopic = true;
    protected TopicBean topicBean =  null;
    private ImageView headerBackground;
    private PullToRefreshListView refreshList;
    private EmptyViewLayout emptyView;
    /**
     * Stays null when there is no topic in the extras, and every styling branch then falls back to
     * default colors.
     */
    private AppListStyle colorBean;
    private ThemedAppListAdapter adapter;
    private TextView titleView;

    /**
     * Builds a list of two state sets: the pressed state gets disableColor and every other state
     * gets defaultColor. The empty set matches any state, so it has to stay last or the pressed
     * color would never be chosen.
     */
    private ColorStateList createColorSL(int defaultColor, int disableColor) {
        int[] colors = new int[]{disableColor, defaultColor};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }


    private void initViews() {
        // If the extras or "topic_bean" are missing, the title stays empty and colorBean stays
        // null.
        Bundle bundle = this.getIntent().getExtras();
        String title = "";
        if (bundle != null) {
            topicBean = bundle.getParcelable("topic_bean");
            if (topicBean != null) {
                title = topicBean.getTitle();
                NeoStoreLog.debugWithTag(TAG, "mTopicBean:" + topicBean.toString());
                colorBean = new AppListStyle();
                colorBean.setBgColor(topicBean.getBgColor());
                colorBean.setFontColor(topicBean.getFontColor());
            }
        }
        // 上报专题页面曝光
        ExhibitionStatUtils.reportTopicExhibition(NeoSubjectDetailActivityImage.this,
                ExhibitionType.TOPIC.name(), topicBean);

        if (null != colorBean) {
            String bgColor = colorBean.getBgColor();
            if (!TextUtils.isEmpty(bgColor)) {
                findViewById(R.id.root_bg).setBackgroundColor(Color.parseColor(bgColor));
            }
        }
        setTitle(title);
        this.findViewById(R.id.title_layout).setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.title);
        titleView.setOnClickListener(this);


        headerBackground = (ImageView) this.findViewById(R.id.scroll_view_head);
        this.findViewById(R.id.back_arrow_subject).setOnClickListener(this);
        this.findViewById(R.id.search_button_entrance).setOnClickListener(this);
        this.findViewById(R.id.share_button_entrance).setOnClickListener(this);

        refreshList = (PullToRefreshListView) this.findViewById(R.id.pull_app_list);
        // Only pulling from the bottom is enabled, so the gesture loads more rather than
        // refreshing from the top.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        emptyView = (EmptyViewLayout) this.findViewById(R.id.empty);

		listView = refreshList.getRefreshableView();
        // The ListView shows emptyView on its own whenever the adapter has no rows.
        listView.setEmptyView(emptyView);

		listView.setDividerHeight(0);
		listView.setDivider(null);
        // The header is added before setAdapter below, and it takes list position 0, which
        // onItemClick skips.
        initHeader();
        presenter.load();

		// The subclass gets the current hook and the topic, and the adapter is built with the hook
		// it returns.
		hook = createHook(hook, topicBean);

		adapter = new ThemedAppListAdapter(context, hook);
        adapter.setItemBackgroundColor(getResources().getColor(R.color.transparent));
        adapter.setStyle(colorBean);

        if (showMoreTopic) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View footerView = inflater.inflate(R.layout.bottom_more_topic, null);
            Button moreTopic = (Button) footerView.findViewById(R.id.btn_more_topic);
            moreTopic.setOnClickListener(this);
            ColorStateList pressStates;

            NeoStoreLog.debugWithTag(TAG, "foot-mColorBean.getFont():" + (colorBean != null ? colorBean.getFontColor() : null));
            // A font color of exactly "#FFFFFF" gets the black button background, with white text
            // that turns black when pressed. Any other font color gets the white background, with
            // that color turning white when pressed. No font color at all uses the white selector
            // resources.
            if (null != colorBean && !TextUtils.isEmpty(colorBean.getFontColor())) {
                if (TextUtils.equals("#FFFFFF", colorBean.getFontColor())) {
                    moreTopic.setBackgroundResource(R.drawable.ns_selector_bg_btn_black);
                    pressStates = createColorSL(Color.parseColor(colorBean.getFontColor()), Color.BLACK);
                } else {
                    moreTopic.setBackgroundResource(R.drawable.ns_selector_bg_btn_white);
                    pressStates = createColorSL(Color.parseColor(colorBean.getFontColor()), Color.WHITE);
                }
            } else {
                moreTopic.setBackgroundResource(R.drawable.ns_selector_bg_btn_white);
                pressStates = getResources().getColorStateList(R.color.ns_selector_bg_txt_white);
            }

            moreTopic.setTextColor(pressStates);
            // Passing false makes the footer unselectable, so it never reaches onItemClick.
            listView.addFooterView(footerView, null, false);
        }
		listView.setAdapter(adapter);
		listView.setFooterDividersEnabled(false);

		// Pulling up at the end of the list runs the presenter's load again.
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				presenter.load();
			}
		});

		listView.setOnItemClickListener(this);
		emptyView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.load();
			}
		});

        // 滚动时更新顶部背景色和透明度
        final int height = getResources().getDimensionPixelSize(R.dimen.ns_160_dp);
        // On each scroll event the header background is reset to the topic's bgColor, or to
        // color_main when that color is empty or "#FFFFFF".
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (colorBean != null && !TextUtils.isEmpty(colorBean.getBgColor()) &&!("#FFFFFF".equals(colorBean.getBgColor()))) {
                    headerBackground.setBackgroundColor(Color.parseColor(colorBean.getBgColor()));
                } else {
                    headerBackground.setBackgroundColor(getResources().getColor(R.color.color_main));
                }
                // Alpha is 0 while the header row is the first visible item and has scrolled no
                // more than height pixels. With the first app row on top, it ramps as top/height:
                // for height 480 and top 240 it is 0.5. It becomes 1 once later rows are on top or
                // the offset passes height.
                View topChild = listView.getChildAt(0);
                float alpha = 0;
                if (topChild != null) {
                    int top = -topChild.getTop();
                    if (top > 0 && top <= height && firstVisibleItem == 1) {
                        alpha = (float) top / height;
                    } else if (firstVisibleItem > 1 || top > height) {
                        alpha = 1;
                    }
                }

                headerBackground.setAlpha(alpha);
                titleView.setAlpha(alpha);
            }
        });
    }

    private void initHeader() {
        String url;
        String description;
        // Uses the banner URL when there is one, falls back to the image URL, and uses "" when
        // there is no topic.
        url = topicBean == null ? "" : TextUtils.isEmpty(topicBean.getBannerUrl()) ? topicBean.getImageUrl() : topicBean.getBannerUrl();
        description = topicBean == null ? "" : topicBean.getDescription();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with listView as parent but not attached, so its layout params
        // suit the list.
        View view = inflater.inflate(R.layout.listview_headerview, listView, false);
        listView.addHeaderView(view, null, false);
        headerImage = (ImageView) view.findViewById(R.id.header_album);
        ImageLoaderManager.getInstance().displayImage(url, headerImage);
        TextView descriptionTV = (TextView) view.findViewById(R.id.text_tv);
        descriptionTV.setText(description);
        // The description uses the topic's font color only when one is given; otherwise it keeps
        // the layout's color.
        if (null != colorBean && !TextUtils.isEmpty(colorBean.getFontColor())) {
            descriptionTV.setTextColor(Color.parseColor(colorBean.getFontColor()));
        }
    }

    private void initPresenter() {
		// The presenter receives the intent extras, the same bundle initViews reads the topic
		// from.
		presenter = new TopicDetailPresenter(NeoSubjectDetailActivityImage.this, getIntent().getExtras());
		presenter.onAttach();
	}

	/**
	 * Subclasses return the hook that the adapter and the app menu use for this topic.
	 */
	protected abstract Hook createHook(Hook hook, TopicBean bean);

	@Override
	public void showLoading() {
		// State 0 is the loading state that hideLoading replaces with state 2.
		emptyView.setState(0);
		// Pull-to-load is off while loading and after an error; showData turns pull-from-end
		// back on.
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void showData(AppListSource result) {
		// Pulling from the end is turned back on after a successful load. Empty-view visibility is
		// left to the ListView.
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter.setAppList(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showError(String msg) {
		// The failure text and state 1 show on the empty view, and pulling stays off until a later
		// showData.
		emptyView.setFailedText(msg);
		emptyView.setState(1);
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void showWarning(String warning) {

	}

	@Override
	public void hideLoading() {
		emptyView.setState(2);
	}

	@Override
	public void onRefresh() {
		// Only switches the empty view to state 3; nothing is reloaded.
		emptyView.setState(3);

	}

	@Override
	public void onAttach() {

	}

	@Override
	public void loadMoreComplete() {
		refreshList.onRefreshComplete();
	}

	@Override
	public void hideEmpty() {
		// Turning pull mode off stops further load-more requests once the presenter says nothing
		// remains.
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the presenter, which handles it.
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Search opens SearchActivity and share passes the clicked view to the presenter. The back
		// arrow and the title both finish the activity, and the footer button opens
		// TopicListActivity.
		switch (v.getId()) {
			case R.id.search_button_entrance:
				intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
                break;
            case R.id.share_button_entrance:
                presenter.bindActivityView(this, v);
                break;

            case R.id.back_arrow_subject:
            case R.id.title:
                finish();
                break;

			case R.id.btn_more_topic:
				intent = new Intent(context, TopicListActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header added in initHeader.
		if (position == 0) {
			return;
		}
		// getItemAtPosition takes header rows into account, so it returns the app's AppInfoBean
		// rather than a header-shifted row.
		AppInfoBean info = (AppInfoBean) parent.getItemAtPosition(position);
		presenter.showAppMenu(context, info, hook);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        CommonUtils.setTranslucentStatusBar(this);
        CommonUtils.reportMessageOpen(this, AnalyticsHelper.openSubjectDetailLabel);

        // context must be set before initViews, because the adapter and the click intents use it.
        context = this;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }

		setContentView(R.layout.activity_imageview_up_slip_base);
        // 是否从专题列表点击进来的
        showMoreTopic = !getIntent().getBooleanExtra("isFromTopicList", false);
		initPresenter();

        initViews();
	}
}
