/*
 * Shows the detail page of one topic. The TopicBean passed in the launching intent supplies the
 * title, a header image and a description above a sticky-header app list. A
 * TopicSubjectDetailPresenter fills that list through the CategoryListView callbacks. onCreate
 * sets the layout and showMoreButton, builds the presenter, and only then calls initViews, which
 * looks up views, creates the hook and adapter and wires every click to onClick. Scrolling fades
 * the title bar in over the header, and item taps open the presenter's app menu with the same hook
 * the adapter received.
 */
package cn.dradaria.wear;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.ShareActionView;
import cn.dradaria.wear.presenter.TopicSubjectDetailPresenter;
import cn.dradaria.wear.ui.search.SearchActivity;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionStatUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.stickylistview.StickyListHeadersListView;
import cn.dradaria.wear.viewadapter.SubjectStickyAppListAdapter;
import cn.dradaria.wear.viewinterface.CategoryListView;

import java.util.List;
import java.util.Map;

public class ActivitySubjectDetailCategory extends BaseFragmentActivity<ShareActionView>
		implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnStickyHeaderChangedListener,
		CategoryListView {
	/**
	 * Cleared in onCreate when the intent extra isFromTopicList is true, so the footer that opens
	 * TopicListActivity is added only when the page was not reached from that list.
	 */
	protected boolean showMoreButton = true;
	/**
	 * Kept so the scroll listener can read how far the header has moved above the top of the list.
	 */
	private View headerView;
	private SubjectStickyAppListAdapter adapter;
	/**
	 * Stays null when the extras lack "topic_bean"; the header then gets an empty image URL and an
	 * empty description.
	 */
	protected TopicBean topicBean;
	private EmptyViewLayout emptyView;
	private TextView titleView;
	private ImageView backgroundImage;
	private Context context;

	/**
	 * The detail image is preferred, and the plain image URL is used only when the detail one is
	 * empty. The header is added as not selectable, so it sits at list position 0, which
	 * onItemClick ignores.
	 */
	private void addHeaderView(StickyListHeadersListView list) {
		String imageUrl = topicBean == null ? "" :
				TextUtils.isEmpty(topicBean.getDetailImageUrl()) ? topicBean.getImageUrl() : topicBean.getDetailImageUrl();
		String contents = topicBean == null ? "" : topicBean.getDescription();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.listview_headerview, null, false);
		list.addHeaderView(headerView, null, false);
		ImageView imageView = (ImageView) headerView.findViewById(R.id.header_album);
		ImageLoaderManager.getInstance().displayImage(imageUrl, imageView);
		TextView contentView = (TextView) headerView.findViewById(R.id.text_tv);
		contentView.setText(contents);
	}

	/**
	 * The button's clicks reach onClick, whose btn_more_topic branch starts TopicListActivity; the
	 * footer is also added as not selectable.
	 */
	private void addMoreButtonFooter(StickyListHeadersListView list) {
		if (showMoreButton) {
			View footerView = LayoutInflater.from(this).inflate(R.layout.bottom_more_topic, null);
			Button moreTopicButton = (Button) footerView.findViewById(R.id.btn_more_topic);
			moreTopicButton.setOnClickListener(this);
			moreTopicButton.setBackgroundResource(R.drawable.ns_selector_bg_btn_white);
			moreTopicButton.setTextColor(this.getResources().getColorStateList(R.color.ns_selector_bg_txt_white));
			list.addFooterView(footerView, null, false);
			list.setFooterDividersEnabled(false);
		}
	}

	private void bindScrollListener(StickyListHeadersListView list) {
		// Example: if height is 480 px and the header top is at -120, top is 120 and norm is 0.25,
		// so the title and background are a quarter opaque; at -480 they are fully opaque.
		final int height = getResources().getDimensionPixelSize(R.dimen.ns_160_dp);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				backgroundImage.setBackgroundColor(getResources().getColor(R.color.color_main));
				// Fade the title bar in as the header scrolls out of view
				float norm = 0;
				if (headerView != null) {
					int top = -headerView.getTop();
					if (top > 0 && top <= height) {
						norm = (float) top / (float) height;
					} else if (top != 0 && (firstVisibleItem > 1 || top > height)) {
						norm = 1;
					}
				}
				backgroundImage.setAlpha(norm);
				titleView.setAlpha(norm);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	}

	private void initViews() {
		String title = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			topicBean = bundle.getParcelable("topic_bean");
			if (topicBean != null) {
				title = topicBean.getName();
				NeoStoreLog.debugWithTag("ActivitySubjectDetailCategory", "topicBean:" + topicBean.toString());
			}
		}
		// Called even when topicBean is null.
		ExhibitionStatUtils.reportTopicExhibition(this, ExhibitionType.TOPIC.name(), topicBean);

		// A hook already set on the base class is kept; a TOPIC hook built from the topic is
		// created only when there is none.
		if (hook == null) {
			hook = new Hook(ExhibitionType.TOPIC.name(), CommonRouteActivityUtils.describeTopic(topicBean));
		}


		findViewById(R.id.root_bg).setBackgroundColor(getResources().getColor(R.color.color_white_100));
		setTitle(title);
		findViewById(R.id.title_layout).setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.title);
		titleView.setOnClickListener(this);
		backgroundImage = (ImageView) findViewById(R.id.scroll_view_head);
		findViewById(R.id.back_arrow_subject).setOnClickListener(this);
		findViewById(R.id.search_button_entrance).setOnClickListener(this);
		findViewById(R.id.share_button_entrance).setOnClickListener(this);
		StickyListHeadersListView list = (StickyListHeadersListView) findViewById(R.id.pull_app_list);

		emptyView = (EmptyViewLayout) findViewById(R.id.empty);
		list.setEmptyView(emptyView);
		list.setDivider(getResources().getDrawable(R.drawable.list_item_divider));
		list.setDividerHeight(1);
		list.setOnStickyHeaderChangedListener(this);
		list.setDrawingListUnderStickyHeader(true);
		list.setAreHeadersSticky(true);
		list.setStickyHeaderTopOffset(getResources().getDimensionPixelOffset(R.dimen.header_distance));
		addHeaderView(list);
		addMoreButtonFooter(list);

		// The adapter gets the same hook that onItemClick passes to the presenter's app menu.
		adapter = new SubjectStickyAppListAdapter(context,hook);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Retry and the end of setup both go through presenter.hideLoading().
		emptyView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.hideLoading();
			}
		});
		bindScrollListener(list);
		presenter.hideLoading();
	}


	private void initPresenter() {
		presenter = new TopicSubjectDetailPresenter(this, getIntent().getExtras());
		presenter.onAttach();
	}

	@Override
	public void showListLoading() {
		emptyView.setState(0);
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView stickyListHeadersListView, View header, int position, long headerId) {
		// Restyles whichever header becomes sticky; its layout must contain header_tv for the
		// lookup to return a view.
		TextView tv = (TextView) header.findViewById(R.id.header_tv);
		tv.setTextColor(getResources().getColor(R.color.color_293156));
		header.setBackgroundColor(context.getResources().getColor(R.color.color_white_94));
	}

	@Override
	public void showListTitle(String title) {
		// The failure text is set before state 1 so that state shows the presenter's message.
		emptyView.setFailedText(title);
		emptyView.setState(1);
	}

	@Override
	public void showListMap(Map<String, List<AppItem>> map) {
		adapter.setData(map);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void hideListLoading() {
		emptyView.setState(3);
	}

	@Override
	public void showListEmpty() {
		emptyView.setState(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; the back arrow and the title both close the page, and a
		// registered view with no branch here, such as title_layout, does nothing.
		Intent intent = null;
		if (R.id.back_arrow_subject == v.getId() || R.id.title == v.getId()) {
			ActivitySubjectDetailCategory.this.finish();
		} else if (R.id.search_button_entrance == v.getId()) {

			intent = new Intent(context, SearchActivity.class);
			startActivity(intent);
		} else if (R.id.share_button_entrance == v.getId()) {

			presenter.share(this, v);
		} else if (R.id.btn_more_topic == v.getId()) {

			intent = new Intent(context, TopicListActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.setTranslucentStatusBar(this);
		CommonUtils.reportMessageOpen(this, AnalyticsHelper.openSubjectDetailLabel);
		context = this;
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
		}

		setContentView(R.layout.activity_category_subject_detail);
		// Must be set before initViews, because addMoreButtonFooter reads it.
		showMoreButton = !getIntent().getBooleanExtra("isFromTopicList", false);
		initPresenter();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		NeoStoreLog.verboseWithTag("ActivitySubjectDetailCategory", "onItemClick->position" + pos);
		// Position 0 is the topic header added in addHeaderView.
		if (pos == 0) {
			return;
		}

		// Every other clickable row is cast to AppItem; the footer was added as not selectable.
		AppItem appItem = (AppItem) adapterView.getItemAtPosition(pos);
		presenter.showAppMenu(context, appItem.getAppInfo(), hook);
	}
}
