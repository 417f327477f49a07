/*
 * Shows the comments of one resource, read from the launching intent, as a paged list and hands
 * all loading to a CommentPresenter, which calls back into the ReloadView methods here. Creation
 * order matters: the intent is read first because both the presenter and the views need the
 * resource, the presenter is registered before the views exist, and the first page is requested
 * last. A pull from the list end asks for the next page, while the error view's refresh starts
 * again from the first page. The pull mode switches between end-only and disabled as the presenter
 * reports content, loading, empty or exhausted states.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.Comment;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.presenter.CommentPresenter;
import cn.dradaria.thememanager.ui.adapter.CommentAdapter;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.ui.viewinterface.ReloadView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Acts as its own click, refresh and pull listener, so every callback below runs on the activity
 * and reads the same view fields.
 */
public class CommentListActivity extends BaseFragmentActivity<CommentPresenter>
			implements View.OnClickListener,
						EmptyErrorView.RefreshListener,
						ReloadView,
						PullToRefreshBase.OnRefreshListener<ListView>{

	private static final String TAG = "CommentListActivity";
	
	private EmptyErrorView errorView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private TextView totalCountView;
	private Button commentButton;
	private View footerView;
	
	private CommentAdapter adapter;
	/**
	 * Set when the activity is reused through onNewIntent; the next showComments jumps to the
	 * first row and clears it, so later pages keep their scroll position.
	 */
	private boolean scrollToTopPending = false;
	
	private CommentableResource commentParams;// 获取参数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		readIntent();
		presenter = new CommentPresenter(this, commentParams);
		presenter.register();
		
		initViews();
		
		presenter.loadFirstPage();
	}
	
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			commentParams = (CommentableResource)intent.getSerializableExtra("commentParams");
			ThemeLog.debug(TAG, "onCreate CommentIntentData: "+commentParams.toString());
		}
	}
	
	private void initViews() {
		setContentView(R.layout.activity_comment_list);
		
		setBackIcon(R.drawable.toolbar_ic_back_white);
		setTitleTextColor(getResources().getColor(R.color.color_white_100));
		// The resource name is inserted into a format string from resources to build the toolbar
		// title.
		String tempTitle = String.format(getString(R.string.review_title_format),commentParams.getResName());
		setTitle(tempTitle);
		
		errorView = (EmptyErrorView) findViewById(R.id.error_view);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_comment);
		listView = refreshListView.getRefreshableView();
		commentButton = (Button) findViewById(R.id.btn_comment);
		
		// The header is inflated with the list as parent but not attached, so its layout params
		// suit the list; addHeaderView then places it ahead of the adapter rows.
		View headerView = LayoutInflater.from(this).inflate(R.layout.view_comment_list_header, listView, false);
		totalCountView = (TextView) headerView.findViewById(R.id.tv_comment_total_count);
		listView.addHeaderView(headerView);
		
		// The adapter gets the resource's item id and is configured with its bottom line off and
		// its wonderful header flag on before it is attached.
		adapter = new CommentAdapter(this,commentParams.getResItemId());
		adapter.setShowBottomLine(false);
		adapter.setShowWonderfulHeader(true);
		listView.setAdapter(adapter);
		
		errorView.setRefreshListener(this);
		refreshListView.setOnRefreshListener(this);
		commentButton.setOnClickListener(this);
	}
	
	/**
	 * Pulling from the end is the only enabled mode this class sets, so a pull here always means
	 * the next page.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		presenter.loadNextPage();
	}

	/**
	 * The header label is picked from the first comment alone: a wonderful first comment gives the
	 * top-reviews text, any other gives the user-reviews text. Example: after onNewIntent sets
	 * scrollToTopPending, the rows are replaced and the list is then set to row 0, which is the
	 * header.
	 */
	@Override
	public void showComments(List<Comment> commentList) {
		if (commentList.get(0).isWonderful()) {
			totalCountView.setText(R.string.top_reviews);
		}else {
			totalCountView.setText(R.string.user_reviews);
		}
		if (adapter != null) {
			adapter.setComments(commentList);
		}
		if (listView != null && scrollToTopPending) {
			listView.setSelection(0);
			scrollToTopPending = false;
		}
	}
	
	/**
	 * A refresh from the error view restarts paging at the first page instead of continuing.
	 */
	@Override
	public void onRefresh() {
		presenter.loadFirstPage();
	}
	
	/**
	 * onRefreshComplete ends any pull spinner before the list is shown again with pulling from the
	 * end re-enabled.
	 */
	@Override
	public void showContent() {
		refreshListView.onRefreshComplete();
		errorView.setVisibility(View.GONE);
		commentButton.setVisibility(View.VISIBLE);
		
		refreshListView.setVisibility(View.VISIBLE);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	/**
	 * A failed next page keeps the rows already shown and leaves the pull mode as it was, so the
	 * user can pull again.
	 */
	@Override
	public void showLoadMoreError() {
		refreshListView.onRefreshComplete();
		ToastUtils.showToast(getString(R.string.load_more_toast));
	}
	
	/**
	 * Pulling is disabled and one no-more-reviews footer is added; the null check stops a second
	 * footer when this is reported twice.
	 */
	@Override
	public void showNoMoreComments() {
		refreshListView.onRefreshComplete();
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (footerView == null) {
			footerView = LayoutInflater.from(this).inflate(R.layout.list_bottom_line_view, null);
			((TextView)footerView.findViewById(R.id.tv_line_id)).setText(R.string.no_more_reviews);
			listView.addFooterView(footerView);
		}
	}

	/**
	 * Unlike showEmpty, the comment button stays visible here so a first comment can still be
	 * written.
	 */
	@Override
	public void showNoComments() {
		refreshListView.setVisibility(View.GONE);
		commentButton.setVisibility(View.VISIBLE);
		
		errorView.setVisibility(View.VISIBLE);
		errorView.setState(3);
		errorView.setErrorText(R.string.no_review);
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void showLoading() {
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		refreshListView.setVisibility(View.GONE);
		commentButton.setVisibility(View.GONE);
		
		errorView.setVisibility(View.VISIBLE);
		errorView.setState(EmptyErrorView.LOADING);
		if (footerView != null) {
			// Dropping the footer on a fresh load lets showNoMoreComments attach it again later.
			listView.removeFooterView(footerView);
			footerView = null;
		}
	}

	@Override
	public void hideLoading() {
		errorView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
		commentButton.setVisibility(View.VISIBLE);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	public void showEmpty() {
		refreshListView.setVisibility(View.GONE);
		commentButton.setVisibility(View.GONE);
		
		errorView.setVisibility(View.VISIBLE);
		errorView.setState(2);
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * Only the comment button is registered with this listener; checkAndAddComment receives the
	 * current resource.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_comment) {
			CommonUtil.checkAndAddComment(this, commentParams);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Reuses this instance for a new resource: the field is replaced, the presenter, title and
    	// list are built again for it, the first page is requested again, and the next list shown
    	// starts at the top.
    	if (intent != null) {
    		scrollToTopPending = true;
    		commentParams = (CommentableResource)intent.getSerializableExtra("commentParams");
    		ThemeLog.debug(TAG, "onNewIntent CommentIntentData: "+commentParams.toString());
    		presenter.unregister();
    		presenter = new CommentPresenter(this, commentParams);
    		presenter.register();
    		initViews();
		}
    	
    	// Runs even when the intent is null, reloading the current resource with the existing
    	// presenter.
    	presenter.loadFirstPage();
    }
}
