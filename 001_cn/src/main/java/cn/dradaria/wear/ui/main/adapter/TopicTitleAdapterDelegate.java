/*
 * Binds the header row of a topic section in a list: the title, a decorated centred style for one
 * topic type, and a "more" control. getItemView inflates or reuses the row and skips binding when
 * the view already carries the same item. Otherwise it calls bindTitle, which subclasses may
 * override along with hasMoreItems. Clicking "more" opens the topic's detail page or the
 * appointment list, depending on the topic.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.model.TopicType;
import cn.dradaria.wear.ui.appoint.AppointmentListActivity;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.adapterdelegates.listview.ViewAdapterDelegate;

import java.util.List;

public class TopicTitleAdapterDelegate<T> extends ViewAdapterDelegate<T> {

    private Context context;

    public TopicTitleAdapterDelegate(Context context) {
        this.context = context;
    }

    @Override
    public View getItemView(final T t, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_topic_style_list_title, parent, false);
        }
        // Identity comparison with the tag from the previous bind, so a re-layout of the same item
        // skips rebinding.
        if (t == (convertView.getTag(R.id.convertTag))) {
            return convertView;
        }

        View titleLayout = ViewUtils.findViewCached(convertView, R.id.title_layout);
        TextView contentTextView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_title);
        View moreImageView = ViewUtils.findViewCached(convertView, R.id.tv_title_more);
        bindTitle(context, (TopicModel) t, titleLayout, contentTextView,
                moreImageView);

        convertView.setTag(R.id.convertTag, t);
                return convertView;
    }

    protected void bindTitle(final Context context, final TopicModel topicModel,
            View titleLayout, TextView title,
            View more) {

        final TopicBean topic = topicModel.getTopic();
        String topicTitle = topic.getTitle();
        // A null or empty title hides the whole header and returns early. The "more" control's
        // visibility and click listener are left as an earlier bind set them.
        if (TextUtils.isEmpty(topicTitle)) {
            titleLayout.setVisibility(View.GONE);
            return;
        }

        // Hot-game recommendation titles get an icon on each side and are centred.
        if (topicModel.getTopic().getType() == TopicType.GAME_HOT_RECOMMEND.getType()) {
            Drawable drawableleft = this.context.getResources()
                .getDrawable(R.drawable.icon_left);
            // setCompoundDrawables draws nothing for a drawable without bounds, so each drawable
            // is sized to its minimum width and height first.
            drawableleft
                    .setBounds(0, 0, drawableleft.getMinimumWidth(),
                            drawableleft.getMinimumHeight());
            Drawable drawableRight = this.context.getResources().getDrawable(R.drawable.icon_right);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                drawableRight.getMinimumHeight());
            title.setCompoundDrawablePadding((int) this.context.getResources()
                        .getDimension(R.dimen.ns_8_dp));

            title.setCompoundDrawables(drawableleft, null, drawableRight, null);
            title.setText(topicTitle);
            // Constraining both the left and right edges to the parent (id 0) centres the
            // wrap-content title horizontally.
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftToLeft = 0;
            lp.rightToRight = 0;
            title.setLayoutParams(lp);
        } else {
            title.setText(topicTitle);
            // Clears any drawables a reused view may still carry from a hot-game topic. Only the
            // left edge is constrained, so the title sits at the start.
            title.setCompoundDrawables(null, null, null, null);
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftToLeft = 0;
            title.setLayoutParams(lp);
        }
        // Set back to visible because an earlier bind of this reused view may have hidden it.
        titleLayout.setVisibility(View.VISIBLE);
        more.setVisibility(hasMoreItems(topicModel) ? View.VISIBLE : View.GONE);
        // A topic with neither a detail page nor an appointment list does nothing on click.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic.hasTopicDetail()) {
                    CommonRouteActivityUtils.openTopicFrom(context, topic, ExhibitionType.RECOMMEND.name());
                } else if (topic.isAppointmentTopic()) {
                    Intent i = new Intent(context, AppointmentListActivity.class);
                    context.startActivity(i);
                }
            }
        });
    }

    /**
     * More items exist when getTotalCount() exceeds the loaded list size: a total of 12 with 6
     * items gives true. A null list gives false.
     */
    protected boolean hasMoreItems(TopicModel topicModel) {
        List appItemList = topicModel.getList();
        if (null == appItemList) {
            return false;
        }

        return topicModel.getTotalCount() > appItemList.size();
    }

    @Override
    public boolean isForViewType(T t, int position) {
        if (!(t instanceof TopicModel)) {
            return false;
        }
        int type = ((TopicModel) t).getTopic().getShowFormat();
        // only show formats 3 and 0 are rendered by this title delegate
        return type == 3 || type == 0;
    }

}
