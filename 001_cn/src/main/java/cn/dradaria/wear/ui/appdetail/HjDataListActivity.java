/*
 * Shows a paged, pull-to-load list of one content type (news, reviews or strategy) for one
 * package, chosen by the "type" extra. loadData asks the shared HjDataClient for a page. Its
 * callback stores the result in pendingItems and the hasMore and loaded flags, then posts a
 * message code to handler. handleMessage runs on the main thread, and for codes 3 and 5 calls
 * appendResults, which sets the pull mode and moves pendingItems into items, the list the adapter
 * renders. Tapping a row opens HjDataDetailActivity with that item's id.
 */
package cn.dradaria.wear.ui.appdetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.InfoListAdapter;
import cn.dradaria.wear.view.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;

import com.zendalia.data.content.raw.RequestOptions;
import com.zendalia.data.content.raw.info.HjInfoListItem;

import java.util.ArrayList;
import java.util.List;

public class HjDataListActivity extends BaseFragmentActivity {

	private PullToRefreshListView pullListView;
	private ListView listView;
	private EmptyViewLayout emptyView;
	private InfoListAdapter adapter;

	private String packageName;
	private String apkName;
	/**
	 * Also used as the screen title; it must equal one of the localized strings news, reviews or
	 * strategy, or loadData sends no request at all.
	 */
	private String type; 
	
	/**
	 * Number of items asked for in each request.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Taken from each page's more flag; false makes appendResults disable further pulls.
	 */
	private boolean hasMore;
	/**
	 * Page for the next request, starting at 1 in onCreate and advanced only when message 3 is
	 * handled.
	 */
	private int pageIndex;
	/**
	 * Set when onSuccess delivers its result; from then on appendResults keeps pulling disabled.
	 */
	private boolean loaded = false;

	private RelativeLayout searchButtonLayout; 

	private List<HjInfoListItem> items = new ArrayList<HjInfoListItem>();
	/**
	 * Latest result from a callback, held until the handler appends it; written by the callbacks
	 * and read only in appendResults.
	 */
	private List<HjInfoListItem> pendingItems;

	/**
	 * Created while the activity is constructed, so it runs on the main looper; callbacks hand
	 * results over through fields and message codes, and views are only touched here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1: the request started; sets the text the empty view shows if no rows arrive.
			case 1:
				emptyView.setNoDataTextRes(R.string.no_data);
				break;
			// 2: the request failed. With no rows yet, pulling is disabled and the empty view goes
			// to state 2; rows already shown stay, and only a toast reports the failure.
			case 2:
				pullListView.onRefreshComplete();
				if (items.size() <= 0) {
					pullListView.setMode(Mode.DISABLED);
					emptyView.setState(2);
				} else {
					ToastUtils.showToast(R.string.fail_require_data,
							Toast.LENGTH_SHORT);
				}
				break;
			// 5: result from onSuccess; appended without advancing pageIndex, because loaded and
			// hasMore already stop further pulls.
			case 5:
				pullListView.onRefreshComplete();
				appendResults();
				adapter.notifyDataSetChanged();
				break;
			// 3: a page arrived through onDetailLoaded. pageIndex advances first so the next pull
			// asks for the following page; after page 1 loads, the next request is page 2.
			case 3:
				pageIndex++;
				pullListView.onRefreshComplete();
				appendResults();
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		
	};

	/**
	 * Sets the mode before adding rows; PULL_FROM_END lets the user pull at the bottom for the
	 * next page. items backs the adapter, so callers must call notifyDataSetChanged afterwards.
	 */
	private void appendResults() {
		if (!hasMore || loaded) {
			pullListView.setMode(Mode.DISABLED);
		} else {
			pullListView.setMode(Mode.PULL_FROM_END);
		}
		items.addAll(pendingItems);
	}

	/**
	 * Picks the client call by comparing type with the three localized strings; the branches
	 * differ only in the method called. what is the message code sent from onDetailLoaded, and
	 * every caller here passes 3.
	 */
	public void loadData(int pageIndex, final int what) {
		
		// HotPotFragment puts these same string resources into the type extra, so the match
		// depends on both using the same locale strings.
		if (AppContext.getApplication().getString(R.string.news).equals(type)) {
			com.zendalia.data.HjDataClient.getInstance(AppContext.getApplication())
			.loadNews(new com.zendalia.data.content.raw.d.ResultCallback<HjInfoListItem>() {

						@Override
						public void onStart() {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onDetailLoaded(long requestId, boolean more, List<String> dips,
										com.zendalia.data.content.raw.info.ContentInfo categoryItem,
										List<HjInfoListItem> results) {
							hasMore = more;
							pendingItems = results;
							handler.sendEmptyMessage(what);
						}

						@Override
						public void onError(int statusCode,
								int errorCode, String errorMsg) {
							handler.sendEmptyMessage(2);
						}

						@Override
						public void onSuccess(long requestId, List<String> dips, List<HjInfoListItem> results) {
							loaded = true;
							hasMore = false;
							pendingItems = results;
							handler.sendEmptyMessage(5);
						}
					}, packageName, apkName, PAGE_SIZE, pageIndex,
					RequestOptions.hj_gamecenter);
		}else if (AppContext.getApplication().getString(R.string.reviews).equals(type)) {
			com.zendalia.data.HjDataClient.getInstance(AppContext.getApplication())
					.loadReviews(
							new com.zendalia.data.content.raw.d.ResultCallback<HjInfoListItem>() {
								@Override
								public void onStart() {
									handler.sendEmptyMessage(1);
								}

								@Override
								public void onDetailLoaded(long requestId, boolean more, List<String> dips,
										com.zendalia.data.content.raw.info.ContentInfo categoryItem,
										List<HjInfoListItem> results) {
									hasMore = more;
									pendingItems = results;
									handler.sendEmptyMessage(what);
								}

								@Override
								public void onError(int statusCode,
										int errorCode, String errorMsg) {
									handler.sendEmptyMessage(2);
								}

								@Override
								public void onSuccess(long requestId, List<String> dips, List<HjInfoListItem> results) {
									loaded = true;
									hasMore = false;
									pendingItems = results;
									handler.sendEmptyMessage(5);
								}
							}, packageName, apkName, PAGE_SIZE, pageIndex,
							RequestOptions.hj_gamecenter);
		}
		else if (AppContext.getApplication().getString(R.string.strategy).equals(type)) {
			com.zendalia.data.HjDataClient.getInstance(AppContext.getApplication())
					.loadStrategies(new com.zendalia.data.content.raw.d.ResultCallback<HjInfoListItem>() {
						@Override
						public void onStart() {
							handler.sendEmptyMessage(1);
						}

						@Override
						public void onDetailLoaded(long requestId, boolean more, List<String> dips,
								com.zendalia.data.content.raw.info.ContentInfo categoryItem,
								List<HjInfoListItem> results) {
							hasMore = more;
							pendingItems = results;
							handler.sendEmptyMessage(what);
						}

						@Override
						public void onError(int statusCode,
								int errorCode, String errorMsg) {
							handler.sendEmptyMessage(2);
						}

						@Override
						public void onSuccess(long requestId, List<String> dips, List<HjInfoListItem> results) {
							loaded = true;
							hasMore = false;
							pendingItems = results;
							handler.sendEmptyMessage(5);
						}
					}, packageName, apkName, PAGE_SIZE, pageIndex,
					RequestOptions.hj_gamecenter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageName = getIntent().getStringExtra("packageName");
		apkName = getIntent().getStringExtra("apkName");
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.activity_all_strategy);
		setTitle(type);

		searchButtonLayout = (RelativeLayout)findViewById(R.id.search_button_layout);
		// The search button is not used on this screen.
		searchButtonLayout.setVisibility(View.GONE);
		
		pageIndex = 1;

		pullListView = (PullToRefreshListView) findViewById(R.id.pull_app_list);
		pullListView.setMode(Mode.PULL_FROM_END);
		emptyView = (EmptyViewLayout) findViewById(R.id.empty);
		listView = pullListView.getRefreshableView();
		// The empty view takes the list's place while items is empty.
		listView.setEmptyView(emptyView);
		listView.setDivider(this.getResources().getDrawable(R.drawable.list_item_divider));
		listView.setDividerHeight(1);
		// The adapter holds items itself, so rows appear only after appendResults adds to it and
		// notifyDataSetChanged runs.
		adapter = new InfoListAdapter(AppContext.getApplication(), items, false);
		listView.setAdapter(adapter);
		// The first page, pageIndex 1, loads right away.
		loadData(pageIndex, 3);

		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling at the end requests the current pageIndex, which was already moved past
				// the last page loaded.
				loadData(pageIndex, 3);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View v,
					int position, long id) {
				// position counts header rows, so they are subtracted to index items; with one
				// header, position 1 maps to items index 0.
				int loc = position - listView.getHeaderViewsCount();
				String itemId = items.get(loc).id;
				Intent intent = new Intent(
						HjDataListActivity.this,
						HjDataDetailActivity.class);
				// The detail screen is started from the application context rather than this
				// activity, and starting an activity from a non-activity context needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ID", itemId);
				AppContext.getApplication().startActivity(intent);
			}
		});
		
		emptyView.setRetryListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Retry requests page 1 directly and leaves pageIndex as it is.
				loadData(1, 3);
			}
		});
	}
}
