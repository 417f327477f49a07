package cn.dradaria.wear;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.presenter.BaseView;
import cn.dradaria.wear.presenter.TopicListPresenter;
import cn.dradaria.wear.ui.BasePullRefreshActivity;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.pulltorefresh.PullToRefreshListView;
import cn.dradaria.wear.viewadapter.TopicListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * "More topics" of the topic pages: every topic, ten a page; a tap opens that topic.
 */
public class TopicListActivity extends BasePullRefreshActivity<BaseView, TopicModel>
        implements AdapterView.OnItemClickListener {

    private TopicListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        setTitleRes(R.string.more_topic);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        emptyView = (EmptyViewLayout) findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.load();
            }
        });
        adapter = new TopicListAdapter(this);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);
        presenter = new TopicListPresenter(this);
        setupListeners();
        presenter.onAttach();
        presenter.load();
    }

    /**
     * The presenter hands over every topic loaded so far.
     */
    @Override
    public void showData(List<TopicModel> topics) {
        super.showData(topics);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter.setTopics(new ArrayList<>(topics));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof TopicModel) {
            ((TopicListPresenter) presenter).openTopic(this, ((TopicModel) item).getTopic());
        }
    }
}
