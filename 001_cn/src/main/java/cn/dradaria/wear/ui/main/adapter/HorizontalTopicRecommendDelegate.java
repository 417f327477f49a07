/*
 * Renders uiType 1 appointment topics without a background as a header plus a sideways nested
 * list, whose items are drawn by AppointSlideDelegate. It extends NotifyBaseAdapter and refreshes
 * the nested list with updateWithNotify rather than a diff. Unlike the two horizontal app-topic
 * delegates, it sets no shared RecycledViewPool, so each nested RecyclerView keeps its own.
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
import cn.dradaria.wear.ui.main.adapter.rv.AppointSlideDelegate;
import cn.dradaria.wear.ui.main.adapter.rv.TopicAppListAdapter;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;
import cn.dradaria.wear.view.pull.DividerItemDecoration;

public class HorizontalTopicRecommendDelegate extends NotifyBaseAdapter<Object> {
    private Context context;

    public HorizontalTopicRecommendDelegate(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the same item_horizontal_topic layout as HorizontalTopicDelegate, so the cached
            // id lookups below match it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_topic, parent, false);
            RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
            recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.divider_horizontal, 0,
                    context.getResources().getDimensionPixelOffset(R.dimen.ns_6_dp)));
            // The divider and setupRecycler run only for a new view; on rebind the existing nested
            // adapter is reused.
            setupRecycler(context, recyclerView);
        }
        TopicModel topicModel = (TopicModel) item;
        View headView = ViewUtils.findViewCached(convertView, R.id.title_layout);
        TextView headTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title);
        View headMore = ViewUtils.findViewCached(convertView, R.id.tv_title_more);
        bindTitle(context, topicModel, headView, headTitle, headMore);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
        // Called on every bind, since a recycled row may have shown another topic.
        updateWithNotify(recyclerView, topicModel);
        return convertView;
    }


    @Override
    protected RvAbsDelegateAdapter createAdapter() {
        TopicAppListAdapter adapter = new TopicAppListAdapter();
        adapter.addDelegate(new AppointSlideDelegate(context));
        return adapter;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        if (item instanceof TopicModel) {
            TopicBean topic = ((TopicModel) item).getTopic();
            boolean hasSubscribe = topic.isAppointTopic();
            int uiType = topic.getUiType();
            boolean centerTitle = topic.hasBackground();
            // Its counterpart TopicBgDelegate handles appointment topics that do have a
            // background, so each uiType 1 appointment topic matches only one of the two.
            return hasSubscribe && uiType == 1 && !centerTitle;
        }
        return false;
    }
}
