package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.ringtone.PlayRingHelper;
import cn.dradaria.thememanager.ringtone.RingMatcher;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.wear.R;

import java.util.List;

/**
 * Grid adapter over a LocalRing list. Each cell shows the ring's name and duration, a playing
 * animation, and one icon for each match reported by the RingMatcher.
 */
public class SystemRingListAdapter extends BaseAdapter {

    private List<LocalRing> rings;
    private Context context;
    private PlayRingHelper ringPlayingChecker;
    private RingMatcher ringStateChecker;
    private LocalRingListAdapter.OnRingClickListener clickListener;

    public SystemRingListAdapter(Context context, List<LocalRing> rings) {
        super();
        this.context = context;
        this.rings = rings;
    }

    /**
     * Each icon is set both ways, VISIBLE or GONE, because a recycled cell still holds the
     * previous ring's state. With no matcher set, the icons keep whatever state they last had.
     */
    private void bindRingState(RingViewHolder holder, final LocalRing ring) {
        if (ringStateChecker != null) {

            if (ringStateChecker.matchesPrimary(ring)) {
                holder.simOneIcon.setVisibility(View.VISIBLE);
            } else {
                holder.simOneIcon.setVisibility(View.GONE);
            }

            if (ringStateChecker.matchesSecondary(ring)) {
                holder.simTwoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.simTwoIcon.setVisibility(View.GONE);
            }

            if (ringStateChecker.matchesTertiary(ring)) {
                holder.messageIcon.setVisibility(View.VISIBLE);
            } else {
                holder.messageIcon.setVisibility(View.GONE);
            }
            if (ringStateChecker.matchesFirstList(ring)) {
                holder.alarmIcon.setVisibility(View.VISIBLE);
            } else {
                holder.alarmIcon.setVisibility(View.GONE);
            }
            if (ringStateChecker.matchesSecondList(ring)) {
                holder.contactIcon.setVisibility(View.VISIBLE);
            } else {
                holder.contactIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the visible cells so the playing animation follows the new checker at once.
     */
    public void setPlayingChecker(PlayRingHelper ringPlayingChecker) {
        this.ringPlayingChecker = ringPlayingChecker;
        notifyDataSetChanged();
    }

    /**
     * Redraws so the slot icons reflect the new matcher.
     */
    public void setRingStateChecker(RingMatcher ringStateChecker) {
        this.ringStateChecker = ringStateChecker;
        notifyDataSetChanged();
    }

    public void setOnRingClickListener(LocalRingListAdapter.OnRingClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (rings != null) {
            return rings.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return rings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        RingViewHolder holder;

        // The view is inflated once, and its holder is cached in the tag so recycled cells skip
        // the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.my_ring_gridview_item, null);
            holder = new RingViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (RingViewHolder) view.getTag();
        }

        final LocalRing ring = (LocalRing) getItem(i);
        holder.titleView.setText(ring.getRingName());
        long duration = ring.getRingDuration();
        // The duration is divided by 1000 and truncated before formatting, so 65400 becomes 65.
        // Zero or negative values show a fixed "00:01" instead.
        if (duration > 0) {
            duration = duration / 1000;
            String durationStr = CommonUtil.formatDuration((int) duration);
            holder.durationView.setText(durationStr);
        } else {
            holder.durationView.setText("00:01");
        }

        bindRingState(holder, ring);

        // Matching is by ring path. The cast only works if ring_playing_anim is a frame-animation
        // resource. The else branch clears the drawable so a recycled cell stops animating.
        if (ringPlayingChecker != null && ringPlayingChecker.isPlaying(ring.getRingPath())) {
            holder.playingAnimView.setImageResource(R.drawable.ring_playing_anim);
            AnimationDrawable anim = (AnimationDrawable) holder.playingAnimView.getDrawable();
            anim.start();
            holder.playingAnimView.setVisibility(View.VISIBLE);
        } else {
            holder.playingAnimView.setImageDrawable(null);
            holder.playingAnimView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so a click reports this cell's ring.
        // clickListener is read at click time, so setting it later still takes effect.
        holder.setRingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRingClick(ring);
                }
            }
        });

        return view;
    }

    class RingViewHolder {
        TextView titleView;
        ImageView playingAnimView;
        TextView durationView;
        TextView setRingView;
        ImageView simOneIcon;
        ImageView simTwoIcon;
        ImageView messageIcon;
        ImageView alarmIcon;
        ImageView contactIcon;

        public RingViewHolder(View v) {
            titleView = (TextView) v.findViewById(R.id.ring_title);
            playingAnimView = (ImageView) v.findViewById(R.id.iv_ring_playing_anim);
            durationView = (TextView) v.findViewById(R.id.ring_duration);
            simOneIcon = (ImageView) v.findViewById(R.id.ring_sim1_imageview);
            simTwoIcon = (ImageView) v.findViewById(R.id.ring_sim2_imageview);
            messageIcon = (ImageView) v.findViewById(R.id.ring_message_imageview);
            alarmIcon = (ImageView) v.findViewById(R.id.ring_alarm_imageview);
            contactIcon = (ImageView) v.findViewById(R.id.ring_contact_imageview);
            setRingView = (TextView) v.findViewById(R.id.tv_set_ring);
        }
    }

}
