/*
 * Shows the user's score, a total of unclaimed score and a list of ScoreZone tasks that
 * ScoreZonePresenter loads. onCreate creates and attaches the presenter. onCreateView reads the
 * "index" argument, shows the score cached in preferences, and builds the list, empty view and
 * adapter. It then reports an exposure event and calls presenter.load(). Results come back through
 * the SearchResultView callbacks: showData adds items and restores the list position, onRefresh
 * shows the empty state, and showError shows the failure text. A retry tap and the refresh
 * listener both call load again. The context saved in onAttach is used for resources, the adapter
 * and the presenter calls.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.DownloadManager;
import cn.dradaria.wear.model.ScoreZone;
import cn.dradaria.wear.presenter.personal.ScoreZonePresenter;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.ScoreAppListAdapter;
import cn.dradaria.wear.viewinterface.SearchResultView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分专区
 */

public class ScoreZoneFragment extends BaseFragment<ScoreZonePresenter> implements SearchResultView<List<ScoreZone>> {

    private PullToRefreshListView pullRefreshList;
    private EmptyViewLayout emptyView;
    private ScoreAppListAdapter adapter;
    private TextView scoreText, unclaimedScoreText;
    private ListView listView;
    private Context context;
    /**
     * -1 means no position to restore; showData calls setSelection only for other values.
     */
    private int selectedIndex = -1;
    private LinearLayout myScoreLayout;

    public static ScoreZoneFragment newInstance(int index) {
        Bundle args = new Bundle();
        ScoreZoneFragment fragment = new ScoreZoneFragment();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty Bundle makes getInt("index", -1) in onCreateView return -1, so the result matches
     * newInstance(-1).
     */
    public static ScoreZoneFragment createEmpty() {
        ScoreZoneFragment fragment = new ScoreZoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showLoading() {
        emptyView.setState(0);
    }

    /**
     * 展示错误提示
     */
    @Override
    public void showError(String error) {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
    }

    /**
     * 加载到积分
     *
     * @param scores
     */
    @Override
    public void showData(List<ScoreZone> scores) {

        // scores must hold at least one element, because the per-task score is read from the first
        // one only.
        int score = scores.get(0).getInfo().getScore();

        // The total assumes every task is worth the first task's score. For example, 4 tasks whose
        // first score is 10 display "40".
        unclaimedScoreText.setText("" + scores.size() * score);
        // This method adds items without clearing them; the only clearItems call in this class is
        // in onRefresh.
        adapter.addItems(scores);
        adapter.notifyDataSetChanged();

        // Runs after every successful load, so the list jumps back to the argument's position each
        // time data arrives.
        if (selectedIndex != -1) {
            listView.setSelection(selectedIndex);
        }
    }

    /**
     * 隐藏加载框
     */
    @Override
    public void hideLoading() {
        emptyView.setState(2);
    }

    /**
     * 展示无积分任务的空状态
     */
    @Override
    public void onRefresh() {

        // Despite its name, this callback is the no-tasks case: it resets the total to "0", sets
        // the no-data text, puts emptyView in state 3 and empties the adapter.
        unclaimedScoreText.setText("0");
        emptyView.setNoDataTextRes(R.string.a_lot_of_scores_are_coming);
        emptyView.setState(3);
        adapter.clearItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示警告信息
     *
     * @param s
     */
    @Override
    public void showWarning(String s) {
    }

    @Override
    public void loadMoreComplete() {
        // Stops the pull-to-refresh indicator once the presenter has finished a load.
        pullRefreshList.onRefreshComplete();
    }

    @Override
    public void onAttach() {
    }

    /**
     * 隐藏空白提示框
     */
    @Override
    public void hideEmpty() {
    }

    /**
     * 展示我的积分，和是否登录
     *
     * @param score
     */
    @Override
    public void showSearchHint(String score) {

        // The text is set first. On the verified path it stays as given, even when empty, because
        // the later setText only runs for a non-empty score.
        scoreText.setText(score);
        if (AccountManager.getInstance().isVerified()) {
            scoreText.setTextColor(context.getResources().getColor(R.color.color_yellow));
            scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14l);
        } else {
            scoreText.setTextColor(context.getResources().getColor(R.color.color_293156_56));
            scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12l);
            // For an account that is not verified, the score is replaced by the not-logged-in
            // label, and the score row becomes a login prompt.
            scoreText.setText(context.getResources().getString(R.string.not_login));
            myScoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.promptLogin(context);
                }
            });
            // Returns so that the later branch does not overwrite the not-logged-in label with the
            // score.
            return;
        }
        if (!TextUtils.isEmpty(score)) {
            scoreText.setText(score);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so context is set before showSearchHint,
        // the adapter and the listeners use it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, where both the listeners and the final load() use it.
        presenter = new ScoreZonePresenter(this);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scorezone, container, false);
        // Read before load below, so selectedIndex is ready when showScores arrives.
        Bundle data = getArguments();
        if (data != null) {
            selectedIndex = data.getInt("index", -1);
        }
        scoreText = (TextView) view.findViewById(R.id.tv_my_score);
        myScoreLayout = (LinearLayout) view.findViewById(R.id.my_score);
        unclaimedScoreText = (TextView) view.findViewById(R.id.tv_unclaimed_score);
        // Shows the score cached under the key "score" (empty string if none) while the load runs.
        // The three views above must be found first, because showSearchHint writes to them.
        String score = PreferenceUtils.getUserString(context, "score", "");
        showSearchHint(score);

        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_app_list);
        // The pull gesture is turned off; the refresh listener registered below still calls load()
        // if a refresh is triggered.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);

        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        listView = pullRefreshList.getRefreshableView();
        // The ListView shows emptyView in place of the rows while the adapter is empty.
        listView.setEmptyView(emptyView);

        adapter = new ScoreAppListAdapter(context);
        listView.setAdapter(adapter);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                presenter.load();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                // Each list item is expected to be a ScoreZone; its app info opens the detail
                // screen.
                presenter.openAppDetail(context, ((ScoreZone) item).getAppItem().getAppInfo(), hook);
            }
        });

        Map<String, Object> attr = new HashMap<String, Object>();
        String where = "积分下载任务";
        attr.put("where", where);
        BigDataReporter.reportPositionExposure(attr);

        // Called last, because the callbacks write to emptyView, the adapter and listView, which
        // are all assigned above.
        presenter.load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the account is not verified, DownloadManager's current task is cleared every time
        // the screen resumes.
        if (!AccountManager.getInstance().isVerified()) {
            DownloadManager.getInstance().setCurrentTask(null);
        }
    }
}
