/*
 * Binds a list of user comments to recycler rows laid out as consecutive sections: best comments
 * first, then comments on the current app version, then comments on older versions. setData
 * replaces the list and the section sizes. bindTitle uses those sizes to decide which row opens a
 * section and shows a title carrying that section's count. Each row shows the author, or a "my
 * comment" label for the stored user, along with the rating, version, time, decoded text, avatar
 * and an official badge, colored for dark or light mode.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.VolleyClient;
import cn.dradaria.wear.data.CommentData;
import cn.dradaria.wear.utils.EmojiCodec;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.view.VolleyRoundImageView;
import cn.dradaria.wear.view.pull.BaseRecyclerListAdapter;
import cn.dradaria.wear.view.pull.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseRecyclerListAdapter {

    private Context context;
    private List<CommentData> comments;
    /**
     * Number of rows in the current-version section; together with bestTotal it fixes where the
     * history section starts.
     */
    protected int currentVersionTotal = 0;
    /**
     * Number of rows in the history section; it is used only in that section's title text.
     */
    protected int oldVersionTotal = 0;
    /**
     * Number of rows in the best section, which starts at position 0; every setData call replaces
     * it.
     */
    private int bestTotal;
    private boolean darkMode;

    public CommentAdapter() {}

    public CommentAdapter(Context context, boolean darkMode) {
        this.context = context;
        this.darkMode = darkMode;
        comments = new ArrayList<>();
    }

    private void hideTitle(RelativeLayout titleLayout) {
        titleLayout.setVisibility(View.GONE);
    }

    private void showBestTitle(RelativeLayout titleLayout, TextView topicName) {
        titleLayout.setVisibility(View.VISIBLE);
        topicName.setText(String.format(AppContext.getResources().getString(R.string.best_comment), String.valueOf(bestTotal)));
    }

    // Shows the section title (best, current version, history) on the first item of each section.
    private void bindTitle(RelativeLayout titleLayout, TextView topicName, int position) {
        CommentData comment = getComment(position);
        // At position 0 the comment's sort type picks the title. Sort type 0 means the list opens
        // with best comments. Sort type 1 means it opens with a version section, and
        // isCurrentVersion picks which one. Any other sort type at position 0 falls through to
        // hideTitle.
        if (position == 0 && comment.getSortType() == 0) {
            showBestTitle(titleLayout, topicName);
            return;
        }
        if (position == 0 && comment.isCurrentVersion() && 1 == comment.getSortType()) {
            showCurrentTitle(titleLayout, topicName);
            return;
        }
        if (position == 0 && !comment.isCurrentVersion() && 1 == comment.getSortType()) {
            showHistoryTitle(titleLayout, topicName);
            return;
        }
        // After the first row, titles sit only on section boundaries. Example: bestTotal 3 and
        // currentVersionTotal 5 put a current-version title at position 3 and a history title at
        // position 8, and positions 1, 2, 4 to 7 and 9 onward hide the title.
        if (position > 0) {
            if (position == bestTotal) {
                // When there are no current-version comments, bestTotal plus currentVersionTotal
                // equals bestTotal, so this branch handles the row and the comment itself decides
                // which title it gets.
                if (!comment.isCurrentVersion()) {
                    showHistoryTitle(titleLayout, topicName);
                } else {
                    showCurrentTitle(titleLayout, topicName);
                }
            } else if (position == (bestTotal + currentVersionTotal)) {
                showHistoryTitle(titleLayout, topicName);
            } else {
                hideTitle(titleLayout);
            }
        } else {
            hideTitle(titleLayout);
        }
    }

    private void showCurrentTitle(RelativeLayout titleLayout, TextView topicName) {
        titleLayout.setVisibility(View.VISIBLE);
        topicName.setText(String.format(AppContext.getResources().getString(R.string.current_version_comment), String.valueOf(currentVersionTotal)));
    }

    private void showHistoryTitle(RelativeLayout titleLayout, TextView topicName) {
        titleLayout.setVisibility(View.VISIBLE);
        topicName.setText(String.format(AppContext.getResources().getString(R.string.history_version_comment), String.valueOf(oldVersionTotal)));
    }

    @Override
    public int getDataCount() {
        return comments.size();
    }

    @Override
    protected BaseViewHolder createFooterHolder(ViewGroup parent) {
        // Casts the holder built by the base class, so the base class must create a
        // LoadMoreFooterViewHolder.
        LoadMoreFooterViewHolder footerViewHolder = (LoadMoreFooterViewHolder) super.createFooterHolder(parent);
        // Dark mode gives white footer text; otherwise the footer text takes the black resource
        // color.
        if (darkMode && footerViewHolder.footerText != null) {
            footerViewHolder.footerText.setTextColor(Color.WHITE);
        } else {
            footerViewHolder.footerText.setTextColor(context.getResources().getColor(R.color.color_black_100));
        }
        return footerViewHolder;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout attributes from XML are not turned into
        // layout params at this point.
        View view = LayoutInflater.from(context).inflate(R.layout.item_commit, null, false);
        return new CommentViewHolder(view);
    }

    /**
     * Copies the given items into the adapter's own list. This method calls no notify method, so
     * the caller must refresh the view.
     */
    public void setData(ArrayList<CommentData> data, int bestTotal, int isCurrentVersionTotal, int isCurrentNoVersionTotal) {
        NeoStoreLog.debugWithTag("CommentAdapter", "setData start: bestTtotal:" + bestTotal + "setData currentVersionTotal:" + isCurrentVersionTotal + ",oldVersionTotal:" + isCurrentNoVersionTotal);
        comments.clear();
        comments.addAll(data);
        NeoStoreLog.debugWithTag("CommentAdapter", "list size is:" + data.size());
        this.bestTotal = bestTotal;
        // Both version counts keep their earlier values when both new values are zero. For
        // example, after setData(list, 2, 6, 4), a later setData(list, 2, 0, 0) still titles the
        // sections with 6 and 4, while bestTotal becomes whatever is passed.
        if (isCurrentVersionTotal + isCurrentNoVersionTotal != 0) {
            currentVersionTotal = isCurrentVersionTotal;
            oldVersionTotal = isCurrentNoVersionTotal;
        }
        NeoStoreLog.debugWithTag("CommentAdapter", "setData end: mBestTotal:" + this.bestTotal + "setData mCurrentVersionTotal:" + currentVersionTotal + ",mOldVersionTotal:" + oldVersionTotal);
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public CommentData getComment(int position) {
        return comments.get(position);
    }

    private class CommentViewHolder extends BaseViewHolder {

        private final View lineView;
        public TextView topicTitle;
        public VolleyRoundImageView iconView;
        public TextView titleView;
        public RatingBar ratingBar;
        public TextView versionName;
        public TextView timeView;
        public TextView descView;
        public TextView textView;
        public RelativeLayout titleLayout;
        public RelativeLayout appLayout;
        public ImageView officialBadge;

        public CommentViewHolder(View itemView) {
            super(itemView);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.title_item_layout);
            appLayout = (RelativeLayout) itemView.findViewById(R.id.app_item_layout);
            topicTitle = (TextView) itemView.findViewById(R.id.topic_title);
            lineView = itemView.findViewById(R.id.line_id);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            iconView = (VolleyRoundImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            ratingBar = (RatingBar) itemView.findViewById(R.id.tv_rating_bar);
            versionName = (TextView) itemView.findViewById(R.id.tv_version_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            descView = (TextView) itemView.findViewById(R.id.tv_dec);
            officialBadge = (ImageView) itemView.findViewById(R.id.image_offical);
        }

        @Override
        public void onItemLongClick(View itemView, int position) {

        }

        @Override
        public void onItemClick(View itemView, int position) {

        }

        @Override
        public void bindData(int position) {
            CommentData commentData = getComment(position);
            bindTitle(titleLayout, topicTitle, position);
            // Compares the stored user id, which is -1 when none is stored, with the author's id
            // to label the user's own comments.
            if (PreferenceUtils.getUserInt(context, "user_id", -1) == commentData.getUserId()) {
                titleView.setText(context.getString(R.string.str_my_comment));
            } else {
                titleView.setText(commentData.getUserName());
            }
            ratingBar.setRating(commentData.getRating());
            versionName.setText(commentData.getVersionName());
            timeView.setText(commentData.getTime());
            // The content passes through EmojiCodec.decodeEmoji before it is displayed.
            descView.setText(EmojiCodec.decodeEmoji(commentData.getContent()));
            // The default head image and the round setting are set again on each bind, before the
            // avatar URL is loaded with the shared Volley bitmap cache.
            iconView.setDefaultImageResId(R.drawable.ns_default_head);
            iconView.setRoundEffect(false);
            iconView.setImageUrl(commentData.getAvatarUrl(), VolleyClient.getInstance().getBitmapCache());
            // INVISIBLE, rather than GONE, keeps the badge's space, so the row layout does not
            // shift between official and other comments.
            if (1 == commentData.getOfficialFlag()) {
                officialBadge.setVisibility(View.VISIBLE);
            } else {
                officialBadge.setVisibility(View.INVISIBLE);
            }
            // Every colored view is set in both branches, because a recycled holder would
            // otherwise keep colors from a row bound in the other mode.
            if (darkMode) {
                int color = context.getResources().getColor(R.color.color_white_56);
                topicTitle.setTextColor(Color.WHITE);
                lineView.setBackgroundColor(context.getResources().getColor(R.color.color_white_14));
                titleView.setTextColor(color);
                versionName.setTextColor(color);
                timeView.setTextColor(color);
                descView.setTextColor(Color.WHITE);
            } else {
                topicTitle.setTextColor(context.getResources().getColor(R.color.color_293156));
                lineView.setBackgroundColor(context.getResources().getColor(R.color.color_black_14));
                titleView.setTextColor(context.getResources().getColor(R.color.color_black_87));
                versionName.setTextColor(context.getResources().getColor(R.color.color_black_54));
                timeView.setTextColor(context.getResources().getColor(R.color.color_black_54));
                descView.setTextColor(context.getResources().getColor(R.color.color_black_87));
            }
        }
    }

    /**
     * Uses the position as the id, so ids move with rows whenever the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
