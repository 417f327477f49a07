/*
 * Shows a personal recommended-app list under a header that holds the user's avatar, up to two app
 * and two game interest labels, and like/unlike vote buttons. A UserRecommendPresenter loads the
 * list and calls back through the AppDetailView methods, which drive the empty-view state and the
 * pull-to-refresh mode. The vote is one stored value in ModelDelegate (0 none, 1 like, 2 unlike):
 * each button click writes it, mirrors it into both buttons and reports it when nonzero. Item
 * clicks open an app menu through the presenter, tagged with the GUESS_YOU_LIKE hook.
 */
package cn.dradaria.wear.ui.recommend;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.AnalyticsHelper;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.StateView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.presenter.UserRecommendPresenter;
import cn.dradaria.wear.utils.ABTestUtil;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.RoundImageView;
import cn.dradaria.wear.view.VoteView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.BaseAppListAdapter;
import cn.dradaria.wear.viewinterface.AppDetailView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRecommendActivity extends BaseFragmentActivity<StateView>
		implements AdapterView.OnItemClickListener, AppDetailView {

	protected ListView listView;
	protected RoundImageView avatarView;
	private PullToRefreshListView refreshLayout;
	private ImageView headImage;
	private EmptyViewLayout emptyView;
	private BaseAppListAdapter adapter;

	private TextView titleView;

	private TextView label1View;

	private TextView label2View;

	private TextView label3View;

	private TextView label4View;
	private View layoutLabel1;
	private View layoutLabel2;
	private View layoutLabel3;
	private View layoutLabel4;
	/**
	 * The same hook goes to the list adapter and to every app menu opened from an item click.
	 */
	private Hook hook;
	private VoteView likeVote;
	private VoteView unlikeVote;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.back_arrow_subject == id || R.id.title == id) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.setTranslucentStatusBar(this);
		CommonUtils.reportMessageOpen(this, AnalyticsHelper.openSubjectDetailLabel);
		ActionBar ab = this.getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(false);
		}
		setContentView(R.layout.activity_recommed);
		setTitleRes(R.string.str_recommend);
		// The presenter and hook must exist before initViews, which calls restoreState and load on
		// the presenter and builds the adapter with the hook.
		initPresenter();
		hook = new Hook(ExhibitionType.GUESS_YOU_LIKE.name());
		initViews();
		Map<String, Object> nMap = new HashMap<String, Object>();
		// Reports an exposure of this screen, with a fixed position name under the "where" key.
		nMap.put("where", "私人定制");
		BigDataReporter.reportPositionExposure(nMap);
	}

	private void initViews() {
		findViewById(R.id.title_layout).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.scroll_view_head);
		findViewById(R.id.back_arrow_subject).setOnClickListener(this);
		refreshLayout = (PullToRefreshListView) this.findViewById(R.id.pull_app_list);
		// Pulling up from the end of the list triggers a reload; the presenter callbacks switch
		// this between PULL_FROM_END and DISABLED.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		emptyView = (EmptyViewLayout) findViewById(R.id.empty);
		listView = refreshLayout.getRefreshableView();
		listView.setEmptyView(emptyView);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		// The header is added before setAdapter below, since older Android ListViews accept header
		// views only before an adapter is set.
		initHeader();
		// restoreState(null) followed by load is the same sequence used at start, on retry
		// and on pull.
		presenter.restoreState(null);
		presenter.load();
		adapter = new BaseAppListAdapter(this, hook);
		listView.setAdapter(adapter);
		listView.setFooterDividersEnabled(false);
		emptyView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.restoreState(null);
				presenter.load();
			}
		});

		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				presenter.restoreState(null);
				presenter.load();
			}

		});
		headImage.setBackgroundColor(getResources().getColor(R.color.color_0F97FB));
		if (AccountManager.getInstance().isVerified()) {
			// Verified accounts show either the locally stored bitmap or the avatar URL; otherwise
			// the avatar view keeps its layout default.
			if (CommonUtils.useLocalAvatar()) {
				setHeadImage(AccountManager.getInstance().getAvatarBitmap());
			} else {
				loadHeadImage(false, AccountManager.getInstance().getAvatarUrl());
			}
		}
	}

	private void initHeader() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.listview_header_recommend, null, false);
		listView.addHeaderView(header, null, false);

		avatarView = (RoundImageView) header.findViewById(R.id.header_user_avator);
		label1View = (TextView) header.findViewById(R.id.label_1);
		label2View = (TextView) header.findViewById(R.id.label_2);
		label3View = (TextView) header.findViewById(R.id.label_3);
		label4View = (TextView) header.findViewById(R.id.label_4);

		layoutLabel1 = header.findViewById(R.id.layout_label_1);
		layoutLabel2 = header.findViewById(R.id.layout_label_2);
		layoutLabel3 = header.findViewById(R.id.layout_label_3);
		layoutLabel4 = header.findViewById(R.id.layout_label_4);
		
		likeVote = (VoteView) header.findViewById(R.id.vote_view_like);
		unlikeVote = (VoteView) header.findViewById(R.id.vote_view_unlike);
		
		likeVote.setClickListener(new VoteView.OnVoteClickListener() {
			

			@Override
			public void onClick(boolean voted) {
				// Like stores 1 when selected and 0 when cleared; unlike stores 2 or 0. Both write
				// the same value, so choosing one deselects the other through setVoteState.
				int vote = voted ? 1 : 0;
				ModelDelegate.getInstance().setUserRecommendVote(vote);
				setVoteState(vote);
				reportVote();
			}
		});
		
		unlikeVote.setClickListener(new VoteView.OnVoteClickListener() {
			
			@Override
			public void onClick(boolean voted) {
				int vote = voted ? 2 : 0;
				ModelDelegate.getInstance().setUserRecommendVote(vote);
				setVoteState(vote);
				reportVote();
			}
		});
		// The initial vote state is read from getUserRecommendVote, which reportVote also reads as the
		// stored vote level.
		setVoteState(ModelDelegate.getInstance().getUserRecommendVote());
	}
	
	/**
	 * Maps the stored vote to the buttons: 1 lights like only, 2 unlike only, 0 or any other value
	 * neither.
	 */
	private void setVoteState(int state) {
		likeVote.setVoted(state == 1);
		unlikeVote.setVoted(state == 2);
	}

	private void reportVote() {
		int vote = ModelDelegate.getInstance().getUserRecommendVote();
		// A cleared vote (0) is not reported, so only like or unlike choices are sent, together
		// with the device model.
		if(vote == 0) return;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("recommendVote", vote);
		map.put("model", Build.MODEL);
		BigDataReporter.reportRecommendVote(map);
	}

	private void initPresenter() {
		// The activity is passed in as the presenter's view, so the presenter's results arrive
		// through the callback methods below.
		presenter = new UserRecommendPresenter(this, null);
		presenter.onAttach();
	}

	@Override
	public void showLoading() {
		// EmptyViewLayout states are set only by these callbacks: 0 here, 1 in showError, 2 in
		// hideLoading and 3 in onRefresh. Pulling stays disabled until showData restores
		// PULL_FROM_END.
		emptyView.setState(0);
		refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onAttach() {
	}

	public void setHeadImage(Bitmap bm) {
		// A null bitmap falls back to the default head drawn without the round effect.
		if (bm == null) {
			avatarView.setRoundEffect(false);
			avatarView.setImageResource(R.drawable.ns_default_head);
		} else {
			avatarView.setRoundEffect(true);
			avatarView.setImageBitmap(bm);
		}
	}

	@Override
	public void showData(AppListSource appList) {
		// 展示推荐的应用列表
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter.setAppList(appList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showError(String text) {
		emptyView.setFailedText(text);
		emptyView.setState(1);
		refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void showDetailMap(Map<String, List<String>> map) {

		// The "soft" list fills labels 1 and 2 and the "game" list fills labels 3 and 4; a label
		// shows only if its entry exists and is non-empty. For example soft = ["A", ""] shows
		// label 1 with "A" and hides label 2, and a missing key hides both of its labels.
		List<String> softList = map.get("soft");
		if (softList != null) {
			int size = softList.size();
			layoutLabel1.setVisibility((size > 0 && !TextUtils.isEmpty(softList.get(0))) ? View.VISIBLE
					: View.GONE);
			layoutLabel2.setVisibility((size > 1 && !TextUtils.isEmpty(softList.get(1))) ? View.VISIBLE
					: View.GONE);
			// Text is set even for empty entries; visibility alone decides whether they appear.
			if (size > 0) {
				label1View.setText(softList.get(0));
			}
			if (size > 1) {
				label2View.setText(softList.get(1));
			}
		} else {
			layoutLabel1.setVisibility(View.GONE);
			layoutLabel2.setVisibility(View.GONE);
		}
		List<String> gameList = map.get("game");
		if (gameList != null) {
			int size = gameList.size();
			layoutLabel3.setVisibility((size > 0 && !TextUtils.isEmpty(gameList.get(0))) ? View.VISIBLE
					: View.GONE);
			layoutLabel4.setVisibility((size > 1 && !TextUtils.isEmpty(gameList.get(1))) ? View.VISIBLE
					: View.GONE);
			if (size > 0) {
				label3View.setText(gameList.get(0));
			}
			if (size > 1) {
				label4View.setText(gameList.get(1));
			}
		} else {
			layoutLabel3.setVisibility(View.GONE);
			layoutLabel4.setVisibility(View.GONE);
		}

	}

	public void loadHeadImage(boolean useCache, String url) {
		avatarView.setRoundEffect(true);
		// A URL containing "noavatar" is treated like no URL at all: default head, no rounding.
		// useCache true loads with plain options; false loads through displayImageWithTag with the
		// default head as placeholder.
		if (!TextUtils.isEmpty(url) && !url.contains("noavatar")) {
			if (useCache) {
				ImageLoaderManager.getInstance().displayImage(url, avatarView,
						DisplayImageOptions.createSimple());
			} else {
				ImageLoaderManager.getInstance().displayImageWithTag(url, avatarView,
						CommonUtils.createImageOptions(R.drawable.ns_default_head), false);
			}
		} else {
			avatarView.setRoundEffect(false);
			avatarView.setImageResource(R.drawable.ns_default_head);
		}
	}

	@Override
	public void hideLoading() {
		emptyView.setState(2);
	}

	@Override
	public void showWarning(String warn) {
	}

	@Override
	public void onRefresh() {
		emptyView.setState(3);
	}

	@Override
	public void loadMoreComplete() {
		// Ends the pull indicator once the presenter finishes loading more.
		refreshLayout.onRefreshComplete();
	}

	@Override
	public void showDetailTab(String tabs) {
		// The tabs text is not used; this only hides all four interest labels.
		layoutLabel1.setVisibility(View.GONE);
		layoutLabel2.setVisibility(View.GONE);
		layoutLabel3.setVisibility(View.GONE);
		layoutLabel4.setVisibility(View.GONE);
	}

	@Override
	public void hideEmpty() {
		// Pulling stays disabled until the next showData call.
		refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NeoStoreLog.verboseWithTag("UserRecommendActivity", "onItemClick->position %d :", position);
		// Position counts the header row; reading the item through parent's adapter accounts for
		// it, and the header was added as unselectable, so its clicks never reach here.
		presenter.showAppMenu(this, (AppInfoBean) parent.getItemAtPosition(position),
				hook);
		ABTestUtil.trackRecommendClick("user_recommend");
	}

}
