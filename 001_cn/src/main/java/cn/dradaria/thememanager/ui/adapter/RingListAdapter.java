/*
 * Binds each local ring row of a list. All row data (name, duration, usage flags, path, item)
 * comes from the inherited dataSource cast to RingAdapter. Each row shows a checkbox in selection
 * mode and otherwise a set-ring button with an optional playing animation. Adding or removing a
 * selected item first updates the inherited selection, then toggles a separate map of rings keyed
 * by resource number; the map only holds rings the data source reports as in any list. Taps on the
 * set-ring button reach the registered RingSelectionListener through a per-row RingClickListener,
 * after a double-click check.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.ui.adapter2.RingAdapter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

public class RingListAdapter extends SelectableAdapter {

    /**
     * Receives set-ring taps; it may stay null, and taps are then ignored.
     */
    private RingSelectionListener ringSelectionListener;
    /**
     * Rings picked in selection mode, keyed by getResNo so each ring is held at most once; only
     * updateSelection and clearSelectedRings change it.
     */
    private ArrayMap<String, LocalRing> selectedRings = new ArrayMap<String, LocalRing>();

    public void setSelectionListener(RingSelectionListener l) {
        ringSelectionListener = l;
    }

    /**
     * Callback for the set-ring button; position is the row position captured when the row was
     * last bound.
     */
    public interface RingSelectionListener {
        void onSetRing(LocalRing ring, int position);
    }

    public RingListAdapter(Context context) {
        super(context);
    }

    /**
     * Updates the inherited selection first, then toggles the ring in selectedRings. Because
     * updateSelection toggles rather than inserts, adding the same in-list ring twice removes it
     * from the map on the second call.
     */
    @Override
    public void addSelectedItem(Object item) {
        super.addSelectedItem(item);
        updateSelection(item);
    }

    @Override
    public boolean isSelectable(int position) {
        // Every row can be selected, which is why getSelectableCount returns the full count.
        return true;
    }

    /**
     * Like addSelectedItem this toggles the map entry, so removing an in-list ring that was never
     * put into selectedRings adds it there.
     */
    @Override
    public void removeSelectedItem(Object item) {
        super.removeSelectedItem(item);
        updateSelection(item);
    }

    @Override
    public int getSelectableCount() {
        return getCount();
    }

    /**
     * Looks only at the ring map, not the inherited selection; selecting and then deselecting an
     * in-list ring leaves the map empty again.
     */
    public boolean hasSelectedRings() {
        return selectedRings != null && !selectedRings.isEmpty();
    }

    /**
     * Empties only the ring map and leaves the inherited selection set as it is.
     */
    public void clearSelectedRings() {
        if (selectedRings != null) {
            selectedRings.clear();
        }
    }

    /**
     * Fills one recycled row; each path sets visibility and checked state on the views it uses, so
     * state from the row's previous position is reset.
     */
    private void bindItem(final RingViewHolder holder, int position) {
        RingAdapter adapter = (RingAdapter) dataSource;
        // set ring title
        holder.titleView.setText(adapter.getRingName(position));

        // Duration arrives in milliseconds and is truncated to whole seconds, e.g. 65999 ms
        // becomes 65 before formatting; zero or negative durations show a fixed 00:01.
        long duration = adapter.getRingDuration(position);
        if (duration > 0) {
            int dur = (int) (duration / 1000);
            holder.durationView.setText(CommonUtil.formatDuration(dur));
        } else {
            holder.durationView.setText("00:01");
        }
        // set ring info
        setIconsVisibility(holder, adapter.isUsingRing(position), adapter.isDefaultRing(position),
                adapter.isAlarmRing(position), adapter.isNotificationRing(position),
                adapter.isContactRing(position));
        // set play btn
        String path = adapter.getRingPath(position);
        // In selection mode the animation and button are hidden, the button's listener is cleared,
        // and the checkbox mirrors the inherited selectedItems. The early return means the play
        // and click setup below runs only outside selection mode.
        if (selectable) {
            holder.playingAnim.setImageDrawable(null);
            holder.playingAnim.setVisibility(View.GONE);
            holder.setRingView.setVisibility(View.GONE);
            holder.setRingView.setOnClickListener(null);
            holder.checkBox.setVisibility(View.VISIBLE);
            if (selectedItems.contains(adapter.getItem(position))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return;
        }
        // The animation starts only when indexOf for this row's path returns 1; any other value
        // clears the drawable so a recycled row stops showing it.
        if (1 == adapter.indexOf(path)) {
            holder.playingAnim.setImageResource(R.drawable.ring_playing_anim);
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.playingAnim
                    .getDrawable();
            animationDrawable.start();
            holder.playingAnim.setVisibility(View.VISIBLE);
        } else {
            holder.playingAnim.setImageDrawable(null);
            holder.playingAnim.setVisibility(View.GONE);
        }

        holder.checkBox.setChecked(false);
        holder.setRingView.setVisibility(View.VISIBLE);

        // A new listener captures this row's ring and position, so a recycled button reports the
        // item it now shows.
        RingClickListener ringClickListener = new RingClickListener(adapter.getRing(position),
                position);
        holder.setRingView.setOnClickListener(ringClickListener);
        holder.checkBox.setVisibility(View.GONE);
    }

    /**
     * Arguments map to icons by position: isUsingRing to sim1Icon, isDefaultRing to sim2Icon,
     * isAlarmRing to messageIcon, isNotificationRing to alarmIcon, isContactRing to contactIcon.
     * When all five are false, every icon is hidden.
     */
    private void setIconsVisibility(final RingViewHolder holder, boolean sim1, boolean sim2,
            boolean about, boolean notification, boolean contacts) {
        boolean show = false;
        if (sim1 || sim2 || about || notification || contacts) {
            show = true;
        }
        if (show) {
            if (sim1) {
                holder.sim1Icon.setVisibility(View.VISIBLE);
            } else {
                holder.sim1Icon.setVisibility(View.GONE);
            }
            if (sim2) {
                holder.sim2Icon.setVisibility(View.VISIBLE);
            } else {
                holder.sim2Icon.setVisibility(View.GONE);
            }
            if (about) {
                holder.messageIcon.setVisibility(View.VISIBLE);
            } else {
                holder.messageIcon.setVisibility(View.GONE);
            }
            if (notification) {
                holder.alarmIcon.setVisibility(View.VISIBLE);
            } else {
                holder.alarmIcon.setVisibility(View.GONE);
            }
            if (contacts) {
                holder.contactIcon.setVisibility(View.VISIBLE);
            } else {
                holder.contactIcon.setVisibility(View.GONE);
            }
        } else {
            holder.sim1Icon.setVisibility(View.GONE);
            holder.sim2Icon.setVisibility(View.GONE);
            holder.messageIcon.setVisibility(View.GONE);
            holder.alarmIcon.setVisibility(View.GONE);
            holder.contactIcon.setVisibility(View.GONE);
        }
    }

    private class RingViewHolder {
        TextView titleView;
        TextView durationView;
        ImageView sim1Icon;
        ImageView sim2Icon;
        ImageView messageIcon;
        ImageView alarmIcon;
        ImageView contactIcon;
        TextView setRingView;
        CheckBox checkBox;
        public ImageView playingAnim;
    }

    /**
     * Inflates a row and stores its holder as the view tag only when no recycled view is passed;
     * otherwise the tag is cast back to RingViewHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_ring_gridview_item, parent, false);
            holder = new RingViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.ring_title);
            holder.playingAnim = (ImageView) convertView.findViewById(R.id.iv_ring_playing_anim);
            holder.durationView = (TextView) convertView.findViewById(R.id.ring_duration);
            holder.sim1Icon = (ImageView) convertView.findViewById(R.id.ring_sim1_imageview);
            holder.sim2Icon = (ImageView) convertView.findViewById(R.id.ring_sim2_imageview);
            holder.messageIcon = (ImageView) convertView.findViewById(R.id.ring_message_imageview);
            holder.alarmIcon = (ImageView) convertView.findViewById(R.id.ring_alarm_imageview);
            holder.contactIcon = (ImageView) convertView.findViewById(R.id.ring_contact_imageview);
            holder.setRingView = (TextView) convertView.findViewById(R.id.tv_set_ring);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_check_box);
            convertView.setTag(holder);
        } else {
            holder = (RingViewHolder) convertView.getTag();
        }

        // Measures with spec 0, which encodes UNSPECIFIED with size 0, before binding.
        convertView.measure(0, 0);
        bindItem(holder, position);
        return convertView;
    }

    /**
     * Ignores non-LocalRing items and rings the data source does not report as in any list. For
     * the rest, it adds the ring under its resource number if absent and removes it if present.
     */
    private void updateSelection(Object item) {
        if (selectedRings == null || !(item instanceof LocalRing)) {
            return;
        }

        LocalRing ring = (LocalRing) item;
        RingAdapter adapter = (RingAdapter) dataSource;
        if (adapter.isInAnyList((LocalRing) item)) {
            if (selectedRings.containsKey(ring.getResNo())) {
                ThemeLog.debug("MyRingListViewAdapter",
                        "markUsingRingSelected remove " + ring.getRingName());
                selectedRings.remove(ring.getResNo());
            } else {
                ThemeLog.debug("MyRingListViewAdapter",
                        "markUsingRingSelected put " + ring.getRingName());
                selectedRings.put(ring.getResNo(), ring);
            }
        }
    }

    /**
     * Created per row in bindItem; only clicks on the tv_set_ring view do anything.
     */
    private class RingClickListener implements View.OnClickListener {

        private LocalRing ring;
        private int position;

        RingClickListener(LocalRing ring, int position) {
            this.ring = ring;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_set_ring:
                    // Quick repeated taps are dropped before the listener is called.
                    if (CommonUtil.isDoubleClick()) {
                        return;
                    }
                    if (ringSelectionListener != null) {
                        ringSelectionListener.onSetRing(ring, position);
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
