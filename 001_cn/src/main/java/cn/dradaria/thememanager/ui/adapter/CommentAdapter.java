package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.Comment;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.util.EmojiCodec;
import cn.dradaria.wear.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Comments marked wonderful are expected to come before the others. The first normal comment after
 * them carries the section header.
 */
public class CommentAdapter extends BaseAdapter {

    private List<Comment>       comments;
    private Context             context;
    /**
     * Compared with each comment's resItemId to label the comments made on the current version.
     */
    private int                 resItemId;

    private boolean             showBottomLine    = true;

    /**
     * Only controls the header icon. The header text shows whenever the boundary condition holds.
     */
    private boolean             showWonderfulHeader = false;

    public CommentAdapter(Context context, int resItemId) {
        this.context = context;
        this.resItemId = resItemId;
    }

    public CommentAdapter(Context context, List<Comment> comments, int resItemId) {
        this.context = context;
        this.comments = comments;
        this.resItemId = resItemId;
    }

    class CommentHolder {
        NubiaStars   stars;
        ImageView    officialTag;
        ImageView    headerIcon;
        TextView     headerText;
        TextView     content;
        TextView     user;
        TextView     createTime;
        TextView     versionName;
        ImageView    likeIcon;
        TextView     likeCount;

        View         bottomLine;

        LinearLayout relayLayout;
        TextView     relayContent;

        public CommentHolder(View view) {
            stars = (NubiaStars) view.findViewById(R.id.stars_view);
            officialTag = (ImageView) view.findViewById(R.id.iv_official_tag);
            content = (TextView) view.findViewById(R.id.tv_content);
            user = (TextView) view.findViewById(R.id.tv_user);
            createTime = (TextView) view.findViewById(R.id.tv_create_time);
            versionName = (TextView) view.findViewById(R.id.tv_version_name);
            headerIcon = (ImageView) view.findViewById(R.id.iv_comment_header);
            headerText = (TextView) view.findViewById(R.id.tv_comment_header);

            likeIcon = (ImageView) view.findViewById(R.id.iv_like);
            likeCount = (TextView) view.findViewById(R.id.tv_like_number);

            relayLayout = (LinearLayout) view.findViewById(R.id.ll_relay);
            relayContent = (TextView) view.findViewById(R.id.tv_relay_content);

            bottomLine = view.findViewById(R.id.iv_bottom_line);
        }
    }

    /**
     * createTime is in seconds and is multiplied by 1000 to get milliseconds. If formatting fails,
     * the raw number is shown.
     */
    private String formatDate(long time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(new Date(time * 1000L));
        } catch (Exception e) {
            return String.valueOf(time);
        }

    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
        // The caller's list is kept as it is, not copied.
        super.notifyDataSetChanged();
    }

    public void setShowBottomLine(boolean show) {
        this.showBottomLine = show;
    }

    public void setShowWonderfulHeader(boolean show) {
        this.showWonderfulHeader = show;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws if no list is set; getCount returns 0 in that case.
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        View view;

        if (convertView == null) {
            // With a null parent, the layout params on the XML root are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.view_comment_item, null);
            holder = new CommentHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommentHolder) convertView.getTag();
        }

        Comment userCommentBean = (Comment) getItem(position);

        // The header belongs on the first non-wonderful comment that directly follows a wonderful
        // one.
        if (position > 0 && ((Comment) getItem(position - 1)).isWonderful() && !userCommentBean.isWonderful()) {
            // INVISIBLE keeps the icon's space, so the header text does not shift when the icon is
            // off.
            holder.headerIcon.setVisibility(showWonderfulHeader ? View.VISIBLE : View.INVISIBLE);
            holder.headerText.setVisibility(View.VISIBLE);
        } else {
            holder.headerIcon.setVisibility(View.GONE);
            holder.headerText.setVisibility(View.GONE);
        }

        holder.stars.setRating(userCommentBean.getStars());

        if (userCommentBean.isOfficial()) {
            holder.officialTag.setVisibility(View.VISIBLE);
        } else {
            holder.officialTag.setVisibility(View.GONE);
        }

        holder.content.setText(EmojiCodec.decodeEmoji(userCommentBean.getContent()));
        // getUser() must not return null. The signed-in user's own comment shows a fixed label
        // instead of the nickname.
        if (userCommentBean.getUser().getUserId() == AccountManager.getInstance().getUserId()) {
            holder.user.setText(R.string.my_reviews); 
        } else {
            holder.user.setText(userCommentBean.getUser().getNickname()); 
        }
        holder.createTime.setText(formatDate(userCommentBean.getCreateTime()));
        if(resItemId == userCommentBean.getResItemId()){
            holder.versionName.setVisibility(View.VISIBLE);
            holder.versionName.setText(context.getString(R.string.current_version));
        }else{
            holder.versionName.setVisibility(View.GONE);
        }
        // The like icon and count are always hidden in this adapter, even though their content is
        // still filled in.
        holder.likeIcon.setVisibility(View.GONE);
        holder.likeCount.setVisibility(View.GONE);
        holder.likeIcon.setImageResource(R.drawable.ic_liked);
        holder.likeCount.setText(String.valueOf(userCommentBean.getUpNum()));
        if (TextUtils.isEmpty(userCommentBean.getRelay())) {
            holder.relayLayout.setVisibility(View.GONE);
        } else {
            holder.relayLayout.setVisibility(View.VISIBLE);
            holder.relayContent.setText(userCommentBean.getRelay());
        }

        // The line is hidden only on the last row, and only when showBottomLine is false.
        if (this.showBottomLine || position != getCount() - 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        }

        // This must run after the step above because it overrides it. The line is also hidden on
        // the last wonderful comment, since the next row starts with the header.
        if (position < getCount()-1 && !((Comment) getItem(position + 1)).isWonderful() && userCommentBean.isWonderful()) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
