/*
 * Renders a topic row whose apps scroll sideways in a nested RecyclerView, for app topics of
 * uiType 1 that have a background. Setup that only needs doing once happens when a row view is
 * inflated: white header text, a divider decoration, setupRecycler and the shared view pool. Every
 * bind then refreshes the header through bindTitle and the nested list through updateWithDiff,
 * both inherited from DiffBaseAdapter. createAdapter supplies the nested adapter, whose items are
 * drawn by RecyclerSlideDelegate.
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
import cn.dradaria.wear.ui.main.adapter.rv.RecyclerSlideDelegate;
import cn.dradaria.wear.ui.main.adapter.rv.TopicAppListAdapter;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.adapterdelegates.rv.RvAbsDelegateAdapter;
import cn.dradaria.wear.view.pull.DividerItemDecoration;

public class HorizontalTopicBgDelegate extends DiffBaseAdapter<Object> {
    private Context context;
    /**
     * One pool is shared by the nested RecyclerViews of every row this delegate inflates, so
     * nested item views can be reused across rows.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool;

    public HorizontalTopicBgDelegate(Context context) {
        super(context);
        this.context = context;
        recycledViewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 20 spare views of nested view type 0 in the shared pool.
        recycledViewPool.setMaxRecycledViews(0, 20);
    }

    @Override
    public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_topic_bg, parent, false);
            TextView headTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title);
            TextView headMore = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title_more);
            // Colors are set only at inflation; a recycled convertView keeps them, so they are not
            // reapplied on each bind.
            headTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white_100));
            headMore.setTextColor(ContextCompat.getColor(context, R.color.color_white_100));
            RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
            // This runs only for a new view because each addItemDecoration call appends another
            // decoration, and repeating it on rebind would stack dividers.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, R.drawable.divider_horizontal, 0));
            setupRecycler(context, recyclerView);
            recyclerView.setRecycledViewPool(recycledViewPool);
        }
        TopicModel topicModel = (TopicModel) item;
        // These lookups run on every bind, since a recycled convertView skips the inflation branch
        // and its locals.
        View headView = ViewUtils.findViewCached(convertView, R.id.title_layout);
        TextView headTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title);
        View headMore = ViewUtils.findViewCached(convertView, R.id.tv_title_more);
        bindTitle(context, topicModel, headView, headTitle, headMore);
        RecyclerView recyclerView = (RecyclerView) ViewUtils.findViewCached(convertView, R.id.recycler_view_id);
        // Runs on every bind because a recycled convertView may have shown a different topic
        // before.
        updateWithDiff(recyclerView, topicModel);
        return convertView;
    }


    @Override
    protected RvAbsDelegateAdapter createAdapter() {
        TopicAppListAdapter adapter = new TopicAppListAdapter();
        adapter.addDelegate(new RecyclerSlideDelegate(context));
        return adapter;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        if (item instanceof TopicModel) {
            TopicBean topic = ((TopicModel) item).getTopic();
            boolean hasData = topic.isAppTopic();
            int uiType = topic.getUiType();
            boolean centerTitle = topic.hasBackground();
            // HorizontalTopicDelegate requires no background, so the two delegates split uiType 1
            // app topics into disjoint sets, and each such topic matches exactly one of them.
            return hasData && uiType == 1 && centerTitle;
        }
        return false;
    }
}
