/*
 * Shows a help and feedback screen: an expandable list of hot issues with a header of six feedback
 * category buttons. Tapping a category opens FeedbackDetailActivity with the category name and an
 * integer type. initAdapter creates the presenter before initViews, because initViews asks it to
 * load the hot issues; the results come back through setItems, which refills the list instance the
 * adapter was built on. The expand listener keeps at most one group open and hides a footer line
 * while a group is open.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.HotIssue;
import cn.dradaria.thememanager.presenter.HelpDetailPresenter;
import cn.dradaria.thememanager.ui.adapter.HotIssuesAdapter;
import cn.dradaria.thememanager.ui.viewinterface.HotIssuesView;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助反馈页面
 */
public class HelpFeedbackActivity extends BaseFragmentActivity<HelpDetailPresenter> implements
        View.OnClickListener, HotIssuesView {

    private LinearLayout headerView;

    // Header controls
    private LinearLayout resourceButton;
    private LinearLayout crashButton;
    private LinearLayout accountButton;
    private LinearLayout downloadButton;
    private LinearLayout buyButton;
    private LinearLayout otherButton;
    private LinearLayout hotIssueTop;

    // Footer controls
    private LinearLayout footerView;
    private View footerLine;

    // Bottom controls
    private ExpandableListView hotProblemList;
    private HotIssuesAdapter feedbackAdapter;

    /**
     * The adapter holds this same instance; setItems changes it in place instead of replacing it,
     * so notifyDataSetChanged shows the new items.
     */
    private List<HotIssue> problemGroups; // 热点问题列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        setTitle(getResources().getString(R.string.feedback_title));
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unregister();
        }
    }

    private void openFeedbackDetail(String problemName, int problemType) {
        Intent intent = new Intent(this, FeedbackDetailActivity.class);
        intent.putExtra("title", problemName);
        intent.putExtra("feedbackType", problemType);
        startActivity(intent);
    }

    private void initAdapter() {
        // The presenter must exist before initViews, which calls loadHotIssues on it.
        presenter = new HelpDetailPresenter(this);
        presenter.register();
        initViews();
    }

    private void initViews() {
        hotProblemList = (ExpandableListView) findViewById(R.id.hot_problem_list);

        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.help_feedback_header, null);
        hotIssueTop = (LinearLayout) headerView.findViewById(R.id.hot_issue_top);

        // Inflated against the list for layout params but not attached; setItems adds it once data
        // arrives.
        footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.feedback_footerview, hotProblemList, false);
        footerLine = (View) footerView.findViewById(R.id.line_footer);

        resourceButton = (LinearLayout) headerView.findViewById(R.id.ll_feedback_resource);
        crashButton = (LinearLayout) headerView.findViewById(R.id.ll_feedback_crash);
        accountButton = (LinearLayout) headerView.findViewById(R.id.ll_feedback_account);
        downloadButton = (LinearLayout) headerView.findViewById(R.id.ll_feedback_download);
        buyButton = (LinearLayout) headerView.findViewById(R.id.ll_feedback_buy);
        otherButton = (LinearLayout) headerView.findViewById(R.id.ll_feedback_other);

        resourceButton.setOnClickListener(this);
        crashButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);

        hotProblemList.setHeaderDividersEnabled(false);
        hotProblemList.setFooterDividersEnabled(false);

        // Added before setAdapter, which older Android versions require for header views.
        hotProblemList.addHeaderView(headerView);

        problemGroups = new ArrayList<HotIssue>();

        // The issues arrive through setItems; until then the adapter shows the empty list created
        // just above.
        presenter.loadHotIssues();

        feedbackAdapter = new HotIssuesAdapter(problemGroups, this);
        hotProblemList.setAdapter(feedbackAdapter);
        hotProblemList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Collapses every other group. Collapsing an open group fires the collapse listener,
            // which shows the line, and the same loop step then hides it again. With only one
            // group the loop does nothing, so the line stays as it was.
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < problemGroups.size(); i++) {
                    if (i != groupPosition) {
                        hotProblemList.collapseGroup(i);
                        footerLine.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        hotProblemList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Any collapse, including those made by the expand listener, shows the footer line
                // again.
                footerLine.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        String problemName;
        int problemType;
        switch (view.getId()) {
            case R.id.ll_feedback_resource:
                problemName = getString(R.string.feedback_type_resource);
                problemType = 1;
                break;
            case R.id.ll_feedback_crash:
                problemName = getString(R.string.feedback_type_crash);
                problemType = 2;
                break;
            case R.id.ll_feedback_account:
                problemName = getString(R.string.feedback_type_account);
                problemType = 3;
                break;
            case R.id.ll_feedback_download:
                problemName = getString(R.string.feedback_type_download);
                problemType = 4;
                break;
            case R.id.ll_feedback_buy:
                problemName = getString(R.string.feedback_type_buy);
                problemType = 5;
                break;
            case R.id.ll_feedback_other:
                problemName = getString(R.string.feedback_type_other);
                problemType = 0;
                break;
            default:
                return; // 如果类型不对，直接返回，不需要打开反馈详情页面
        }

        openFeedbackDetail(problemName, problemType);
    }

    @Override
    public void setItems(List<HotIssue> items) {
        hotProblemList.setBackgroundColor(getResources().getColor(R.color.color_white_100));
        hotIssueTop.setVisibility(View.VISIBLE);
        hotProblemList.addFooterView(footerView);
        problemGroups.clear();
        problemGroups.addAll(items);
        feedbackAdapter.notifyDataSetChanged();
    }
}
