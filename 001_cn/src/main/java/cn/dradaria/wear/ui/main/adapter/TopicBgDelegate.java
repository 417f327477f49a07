/*
 * Renders uiType 1 appointment topics that have a background: white header text over the
 * background layout, with a sideways nested list whose items are drawn by AppointSlideBgDelegate.
 * Setup happens once, at inflation: text colors, divider and setupRecycler. Each bind then
 * refreshes the header with bindTitle and the nested list with updateWithNotify from
 * NotifyBaseAdapter. No shared RecycledViewPool is set, so each row's nested RecyclerView pools
 * its views alone.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.ui.main.adapter.rv.AppointSlideBgDelegate;
import cn.dradaria.wear.ui.main.adapter.rv.TopicAppListAdapter;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;
import cn.dradaria.wear.view.pull.DividerItemDecoration;

public class TopicBgDelegate extends NotifyBaseAdapter<Object> {
    private Context context;

    public TopicBgDelegate(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the same item_horizontal_topic_bg layout as HorizontalTopicBgDelegate, so the
            // white header setup and the id lookups match.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_topic_bg, parent, false);
            TextView headTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title);
            TextView headMore = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title_more);
            // Applied only once, at inflation; recycled views keep these colors, so they are not
            // set again on bind.
            headTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white_100));
            headMore.setTextColor(ContextCompat.getColor(context, R.color.color_white_100));
            RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
            // Added only for a new view, because each call appends a decoration and rebinding
            // would stack them.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.divider_horizontal, 0));
            setupRecycler(context, recyclerView);
        }
        TopicModel topicModel = (TopicModel) item;
        View headView = ViewUtils.findViewCached(convertView, R.id.title_layout);
        TextView headTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title);
        View headMore = ViewUtils.findViewCached(convertView, R.id.tv_title_more);
        bindTitle(context, topicModel, headView, headTitle, headMore);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
        // Runs on every bind, since a recycled convertView may still show a previous topic's
        // nested items.
        updateWithNotify(recyclerView, topicModel);
        return convertView;
    }


    @Override
    protected RvAbsDelegateAdapter createAdapter() {
        TopicAppListAdapter adapter = new TopicAppListAdapter();
        adapter.addDelegate(new AppointSlideBgDelegate(context));
        return adapter;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        if (item instanceof TopicModel) {
            TopicBean topic = ((TopicModel) item).getTopic();
            boolean hasSubscribe = topic.isAppointTopic();
            int uiType = topic.getUiType();
            boolean centerTitle = topic.hasBackground();
            // Requires a background, which keeps these topics apart from
            // HorizontalTopicRecommendDelegate's.
            return hasSubscribe && uiType == 1 && centerTitle;
        }
        return false;
    }
}
