/*
 * Renders uiType 2 app topics as a header above a four-column grid of apps, whose cells are drawn
 * by TopicSlideDelegate. It overrides setupRecycler, so each inflated row gets a
 * WarpContentGridLayoutManager and its own adapter from createAdapter. Each bind refreshes the
 * header with bindTitle and the grid contents with updateWithDiff. No view pool or divider is set
 * up here.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.ui.main.adapter.rv.TopicAppListAdapter;
import cn.dradaria.wear.ui.main.adapter.rv.TopicSlideDelegate;
import cn.dradaria.wear.ui.main.view.WarpContentGridLayoutManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;

public class TopicGridDelegate<T> extends DiffBaseAdapter<T> {

    private Context context;

    public TopicGridDelegate(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_topic, parent, false);
            RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
            // Runs only at inflation, so each row view is given its grid adapter once and keeps it
            // across rebinds.
            setupRecycler(context, recyclerView);
        }
        TopicModel topicModel = (TopicModel) item;
        View headView = ViewUtils.findViewCached(convertView, R.id.title_layout);
        TextView headTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title);
        View headMore = ViewUtils.findViewCached(convertView, R.id.tv_title_more);
        bindTitle(context, topicModel, headView, headTitle, headMore);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
        // Runs on every bind, since a recycled row may have shown another topic's grid.
        updateWithDiff(recyclerView, topicModel);
        return convertView;
    }


    @Override
    protected RvAbsDelegateAdapter createAdapter() {
        TopicAppListAdapter adapter = new TopicAppListAdapter();
        adapter.addDelegate(new TopicSlideDelegate(context));
        return adapter;
    }

    @Override
    protected void setupRecycler(Context context, RecyclerView recyclerView) {
        // 4 is the grid's column count; e.g. a topic with 6 apps lays out as one row of 4 and a
        // second row of 2.
        recyclerView.setLayoutManager(new WarpContentGridLayoutManager(context, 4));
        // A new adapter per RecyclerView means rows never share adapter state.
        recyclerView.setAdapter(createAdapter());
    }


    @Override
    public boolean isForViewType(Object item, int position) {
        if (item instanceof TopicModel) {
            TopicBean topic = ((TopicModel) item).getTopic();
            boolean hasData = topic.isAppTopic();
            int uiType = topic.getUiType();
            // The background flag is not checked, so every uiType 2 app topic matches, with or
            // without one.
            return hasData && uiType == 2;
        }
        return false;

    }
}
