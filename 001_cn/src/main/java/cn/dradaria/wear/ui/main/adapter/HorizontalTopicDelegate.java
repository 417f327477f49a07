/*
 * Renders uiType 1 app topics without a background as a header plus a sideways nested list, whose
 * items are drawn by TopicSlideRecyclerDelegate. Setup happens once, at inflation: a divider
 * decoration with an extra pixel offset, setupRecycler and a shared view pool. Each bind then
 * refreshes the header with bindTitle and the nested list with updateWithDiff from
 * DiffBaseAdapter.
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
import cn.dradaria.wear.ui.main.adapter.rv.TopicSlideRecyclerDelegate;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;
import cn.dradaria.wear.view.pull.DividerItemDecoration;

public class HorizontalTopicDelegate<T> extends DiffBaseAdapter<T> {
    private Context context;
    private final RecyclerView.RecycledViewPool recycledViewPool;

    public HorizontalTopicDelegate(Context context) {
        super(context);
        this.context = context;
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 25 spare views of nested type 0, shared by every row this instance inflates.
        recycledViewPool.setMaxRecycledViews(0, 25);
    }

    @Override
    public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_topic, parent, false);
            RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
            // Added only at inflation, since repeated calls would stack decorations. The last
            // argument is a dimension resource converted to whole pixels by
            // getDimensionPixelOffset.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.divider_horizontal, 0,
                    context.getResources().getDimensionPixelOffset(R.dimen.ns_6_dp)));
            setupRecycler(context, recyclerView);
            recyclerView.setRecycledViewPool(recycledViewPool);
        }

        // The cast is safe because isForViewType admits only TopicModel items.
        TopicModel topicModel = (TopicModel) item;

        View headView = ViewUtils.findViewCached(convertView, R.id.title_layout);
        TextView headTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title);
        View headMore = ViewUtils.findViewCached(convertView, R.id.tv_title_more);
        bindTitle(context, topicModel, headView, headTitle, headMore);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
        // Runs on every bind, because a recycled convertView may still show the nested items of a
        // previous topic.
        updateWithDiff(recyclerView, topicModel);
        return convertView;
    }


    @Override
    protected RvAbsDelegateAdapter createAdapter() {
        TopicAppListAdapter adapter = new TopicAppListAdapter();
        adapter.addDelegate(new TopicSlideRecyclerDelegate(context));
        return adapter;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        if (item instanceof TopicModel) {
            TopicBean topic = ((TopicModel) item).getTopic();
            boolean hasData = topic.isAppTopic();
            int uiType = topic.getUiType();
            boolean centerTitle = topic.hasBackground();
            // Requiring no background keeps these topics apart from HorizontalTopicBgDelegate's.
            return hasData && uiType == 1 && !centerTitle;
        }
        return false;
    }
}
