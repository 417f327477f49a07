/*
 * A toggle button made of an icon and a label, inflated into this LinearLayout and styled from XML
 * attributes for the voted and not-voted states. A click is rate-limited by a timestamp kept in
 * ModelDelegate under a key from `getKey()`. An accepted click flips the state, redraws it through
 * `setVoted`, wobbles the icon, notifies the listener and stores the click time. `setVoted` only
 * updates the visuals, so it can set the state without a click.
 */
package cn.dradaria.wear.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.utils.NeoStoreLog;

public class VoteView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * Read and written in `onClick` and `setVoted`; it drives both the background and the label
     * colour.
     */
    private volatile boolean voted = false;
    private ImageView icon;
    private TextView descView;
    private int votedDrawable;
    private int notVotedDrawable;
    private int votedColor;
    private int notVotedColor;
    /**
     * Minimum seconds between accepted clicks. 0, the default, disables the limit.
     */
    private int frequencyLimitSecs;
    /**
     * When true, every such view uses the same timestamp key, so one click throttles all of them.
     */
    private boolean globalEffect;
    private OnVoteClickListener clickListener;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews(attributeSet);
    }

    private void initViews(AttributeSet attributeSet) {
        // Inflating with `this` as root attaches the layout to this view and returns this view.
        // The click listener set below is therefore on the VoteView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_vote_view, this);
        icon = (ImageView) view.findViewById(R.id.icon_vote);
        descView = (TextView) view.findViewById(R.id.desc_vote);

        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.VoteView);
        // Missing drawables fall back to 0 (no background); other missing attributes fall back to
        // -1, which as a colour is opaque white.
        votedDrawable = ta.getResourceId(R.styleable.VoteView_drawable_voted, 0);
        notVotedDrawable = ta.getResourceId(R.styleable.VoteView_drawable_not_voted, 0);
        String desc = ta.getString(R.styleable.VoteView_vote_desc);
        int descSize = ta.getDimensionPixelSize(R.styleable.VoteView_vote_desc_size, -1);
        votedColor = ta.getColor(R.styleable.VoteView_desc_color_voted, -1);
        notVotedColor = ta.getColor(R.styleable.VoteView_desc_color_not_voted, -1);
        frequencyLimitSecs = ta.getInt(R.styleable.VoteView_frequency_limit_secs, 0);
        globalEffect = ta.getBoolean(R.styleable.VoteView_global_effect, false);
        ta.recycle();

        icon.setBackgroundResource(voted ? votedDrawable : notVotedDrawable);

        descView.setText(desc);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        descView.setTextColor(voted ? votedColor : notVotedColor);

        view.setOnClickListener(this);
    }

    /**
     * Key 0 is shared by all global views. Otherwise the key is the root view's id, so views under
     * the same root share one timestamp.
     */
    private int getKey() {
        if (globalEffect) {
            return 0;
        }
        return getRootView().getId();
    }

    /**
     * Updates the icon and colour only. It does not notify the listener or touch the click
     * timestamp.
     */
    public void setVoted(boolean finished) {
        voted = finished;
        icon.setBackgroundResource(voted ? votedDrawable : notVotedDrawable);
        descView.setTextColor(voted ? votedColor : notVotedColor);
    }

    @Override
    public void onClick(View v) {
        long lastClickTime = ModelDelegate.getInstance().getTimestamp(getKey());
        long time = System.currentTimeMillis();
        // Example: with a limit of 3, 3000 ms must pass. A last click at 10000 and now 12500
        // differ by 2500, so the click is logged and dropped. A rejected click does not update the
        // timestamp.
        if (frequencyLimitSecs > 0 && time - lastClickTime < frequencyLimitSecs * 1000) {
            NeoStoreLog.errorWithTagFormat("VoteView", "click too frequency, last click:%d, now:%d, and frequency limit is:%d",
                    lastClickTime, time, frequencyLimitSecs);
            return;
        }
        voted = !voted;
        setVoted(voted);
        // Wobbles the icon with shrinking swings, 12°, -10°, 8°, -6°, then back to 0, over 550 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(icon, "rotation", 0.0F, 12.0F, -10.0F, 8.0F, -6.0F, 0.0F);
        animator.setDuration(550).start();
        if (clickListener != null) {
            clickListener.onClick(voted);
        }
        // The time is stored only after an accepted click, so the limit counts from the last
        // accepted click.
        ModelDelegate.getInstance().setTimestamp(getKey(), time);
    }

    public void setClickListener(OnVoteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the state after the toggle: true means the view is now voted.
     */
    public interface OnVoteClickListener {
        public void onClick(boolean isVoted);
    }
}
