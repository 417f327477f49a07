/*
 * Lists local ringtones from TypedDataHolder rows, where each row's code is its view type: 0
 * header, 1 ring, 2 load error. Ring rows show name, duration and category icons from a
 * RingMatcher. In normal mode they also show a playing animation from PlayRingHelper and a
 * set-ring button reported to OnRingClickListener; in multi mode they show a checkbox instead.
 * Selection lives in two maps: the base selectedItems keyed by ring path, changed by toggleItem
 * and selectAll, and selectedRings, which changes only for rings the RingMatcher matches.
 * ringList, set separately, is the full set used for select-all and the counts.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.ParamsBuilder;
import cn.dradaria.thememanager.model.data.TypedDataHolder;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.ringtone.PlayRingHelper;
import cn.dradaria.thememanager.ringtone.RingMatcher;
import cn.dradaria.wear.R;

import java.util.List;

public class LocalRingListAdapter extends BaseMultipleChoiceAdapterRV<LocalRing> {

    private OnRingClickListener clickListener;
    private PlayRingHelper playingChecker;
    private RingMatcher ringChecker;
    /**
     * Rows in display order; getItemCount, getItemViewType and binding all read this list.
     */
    private List<TypedDataHolder> items;
    /**
     * Selected rings that match ringChecker.matchesAny, keyed by path; hasSelection reads this
     * map, not selectedItems.
     */
    private ArrayMap<String, LocalRing> selectedRings;
    /**
     * All selectable rings, given through setRingList; selectAll iterates it, and isAllSelected
     * and getSelectableCount use its size.
     */
    public List<LocalRing> ringList;

    public LocalRingListAdapter(Context context, List<TypedDataHolder> items) {
        super(context);
        this.items = items;
        selectedRings = new ArrayMap<String, LocalRing>();
    }

    class LoadErrorViewHolder extends RecyclerView.ViewHolder {
        TextView errorText;
        ImageView errorIcon;

        public LoadErrorViewHolder(View view) {
            super(view);
            errorIcon = (ImageView) view.findViewById(R.id.iv_load_error);
            errorText = (TextView) view.findViewById(R.id.tv_load_error);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;
        TextView moreButton;

        public HeaderViewHolder(View view) {
            super(view);
            headerTitle = (TextView) view.findViewById(R.id.tv_header_title);
            moreButton = (TextView) view.findViewById(R.id.tv_more);
        }

    }

    class RingViewHolder extends RecyclerView.ViewHolder {
        View ringItem;
        TextView ringTitle;
        ImageView playingAnim;
        TextView duration;
        ImageView sim1Icon;
        ImageView sim2Icon;
        ImageView messageIcon;
        ImageView alarmIcon;
        ImageView contactIcon;
        TextView setRingText;
        CheckBox checkBox;
        View bottomLine;

        public RingViewHolder(View view) {
            super(view);
            ringItem = view.findViewById(R.id.ring_item);
            ringTitle = (TextView) view.findViewById(R.id.ring_title);
            playingAnim = (ImageView) view.findViewById(R.id.iv_ring_playing_anim);
            duration = (TextView) view.findViewById(R.id.ring_duration);
            sim1Icon = (ImageView) view.findViewById(R.id.ring_sim1_imageview);
            sim2Icon = (ImageView) view.findViewById(R.id.ring_sim2_imageview);
            messageIcon = (ImageView) view.findViewById(R.id.ring_message_imageview);
            alarmIcon = (ImageView) view.findViewById(R.id.ring_alarm_imageview);
            contactIcon = (ImageView) view.findViewById(R.id.ring_contact_imageview);
            setRingText = (TextView) view.findViewById(R.id.tv_set_ring);
            checkBox = (CheckBox) view.findViewById(R.id.select_check_box);
            bottomLine = view.findViewById(R.id.bottom_line);

        }

    }

    /**
     * Toggles the ring in selectedRings by path, but only if it matches one of the ringChecker
     * categories; callers run it right after changing selectedItems so both maps move together for
     * matching rings.
     */
    private void updateSelection(LocalRing ring) {
        if (selectedRings != null && ringChecker.matchesAny(ring)) {
            if (selectedRings.containsKey(ring.getRingPath())) {
                selectedRings.remove(ring.getRingPath());
            } else {
                selectedRings.put(ring.getRingPath(), ring);
            }
        }
    }

    /**
     * Each icon is shown only when its RingMatcher test passes; with no ringChecker the icons are
     * left as they were.
     */
    private void bindRingIcons(RingViewHolder ringHolder, LocalRing ring) {
        if (ringChecker != null) {
            if (ringChecker.matchesPrimary(ring)) {
                ringHolder.sim1Icon.setVisibility(View.VISIBLE);
            } else {
                ringHolder.sim1Icon.setVisibility(View.GONE);
            }
            if (ringChecker.matchesSecondary(ring)) {
                ringHolder.sim2Icon.setVisibility(View.VISIBLE);
            } else {
                ringHolder.sim2Icon.setVisibility(View.GONE);
            }
            if (ringChecker.matchesTertiary(ring)) {
                ringHolder.messageIcon.setVisibility(View.VISIBLE);
            } else {
                ringHolder.messageIcon.setVisibility(View.GONE);
            }
            if (ringChecker.matchesFirstList(ring)) {
                ringHolder.alarmIcon.setVisibility(View.VISIBLE);
            } else {
                ringHolder.alarmIcon.setVisibility(View.GONE);
            }
            if (ringChecker.matchesSecondList(ring)) {
                ringHolder.contactIcon.setVisibility(View.VISIBLE);
            } else {
                ringHolder.contactIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TypedDataHolder item = items.get(position);
        if (holder instanceof HeaderViewHolder) {
            // Header rows carry a ParamsBuilder: its name is the title, isEnabled shows the more
            // button, and multi mode dims that button to 0.3 alpha.
            final ParamsBuilder params = (ParamsBuilder) item.getData();
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.headerTitle.setText(params.getName());
            headerHolder.moreButton.setVisibility(params.isEnabled() ? View.VISIBLE : View.GONE);
            headerHolder.moreButton.setAlpha(multiMode ? 0.3f : 1.0f);
        } else if (holder instanceof RingViewHolder) {
            final LocalRing ring = (LocalRing) item.getData();
            RingViewHolder ringHolder = (RingViewHolder) holder;
            ringHolder.ringTitle.setText(ring.getRingName());
            long durationMills = ring.getRingDuration();
            // Duration is stored in milliseconds and formatted as whole seconds: 65400 ms gives 65
            // s for formatDuration; zero or less shows a fixed 00:01.
            if (durationMills > 0) {
                int duration = (int) (durationMills / 1000);
                ringHolder.duration.setText(CommonUtil.formatDuration(duration));
            } else {
                ringHolder.duration.setText("00:01");
            }
            bindRingIcons(ringHolder, ring);
            if (multiMode) {
                // Ring type 1 rows cannot be selected (canSelect is false for them): in multi mode
                // they are dimmed and show the set-ring text instead of a checkbox.
                if (ring.getRingType() == 1) {
                    ringHolder.ringItem.setAlpha(0.3f);
                    ringHolder.setRingText.setVisibility(View.VISIBLE);
                    ringHolder.checkBox.setVisibility(View.GONE);
                } else {
                    ringHolder.ringItem.setAlpha(1.0f);
                    ringHolder.setRingText.setVisibility(View.GONE);
                    ringHolder.checkBox.setVisibility(View.VISIBLE);
                    // The checkbox state comes from selectedItems by ring path, so it is restored
                    // correctly on recycled views.
                    if (selectedItems.containsKey(ring.getRingPath())) {
                        ringHolder.checkBox.setChecked(true);
                    } else {
                        ringHolder.checkBox.setChecked(false);
                    }
                }
                ringHolder.playingAnim.setImageDrawable(null);
                ringHolder.playingAnim.setVisibility(View.GONE);
                // In multi mode the set-ring text has no click handler, so on type 1 rows it shows
                // but does nothing.
                ringHolder.setRingText.setOnClickListener(null);
            } else {
                ringHolder.ringItem.setAlpha(1.0f);
                ringHolder.setRingText.setVisibility(View.VISIBLE);
                ringHolder.checkBox.setVisibility(View.GONE);
                // Only the ring that PlayRingHelper reports as playing gets the animation, which
                // is started as soon as it is set.
                if (playingChecker != null && playingChecker.isPlaying(ring.getRingPath())) {
                    ringHolder.playingAnim.setImageResource(R.drawable.ring_playing_anim);
                    ((AnimationDrawable) ringHolder.playingAnim.getDrawable()).start();
                    ringHolder.playingAnim.setVisibility(View.VISIBLE);
                } else {
                    ringHolder.playingAnim.setImageDrawable(null);
                    ringHolder.playingAnim.setVisibility(View.GONE);
                }
                // A new listener is bound on each bind, capturing this row's ring.
                ringHolder.setRingText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onRingClick(ring);
                        }
                    }
                });
            }
            if (ring.getRingType() == 1) {
                // nextItem is -1 on the last row, which keeps the divider visible there.
                int nextItem = position + 1 < getItemCount() ? getItemViewType(position + 1) : -1;
                // the divider is hidden when a header follows
                ringHolder.bottomLine.setVisibility(nextItem != 0 ? View.VISIBLE : View.GONE);
            } else {
                ringHolder.bottomLine.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof LoadErrorViewHolder) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the row's code; any value other than 0, 1 or 2 returns null.
        switch (viewType) {
            case 0:
                View header = inflater.inflate(R.layout.view_local_ring_list_header, parent, false);
                return new HeaderViewHolder(header);
            case 1:
                View view = inflater.inflate(R.layout.my_ring_gridview_item, parent, false);
                return new RingViewHolder(view);
            case 2:
                View errorView = inflater.inflate(R.layout.view_local_load_error, parent, false);
                return new LoadErrorViewHolder(errorView);
        }
        return null;
    }

    @Override
    public void selectAll() {
        // Adds every ring from ringList that is not yet in selectedItems and mirrors each one into
        // selectedRings. Example: 5 rings with 2 selected adds 3, leaving selectedItems at size 5.
        for (LocalRing ring : ringList) {
            if (!selectedItems.containsKey(ring.getRingPath())) {
                selectedItems.put(ring.getRingPath(), ring);
                updateSelection(ring);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void toggleItem(int position) {
        // position must point at a ring row; a header or error row would fail the cast to
        // LocalRing.
        TypedDataHolder item = items.get(position);
        LocalRing ring = (LocalRing) item.getData();
        if (selectedItems.containsKey(ring.getRingPath())) {
            selectedItems.remove(ring.getRingPath());
        } else {
            selectedItems.put(ring.getRingPath(), ring);
        }
        // Keeps selectedRings in step with selectedItems for rings the matcher covers.
        updateSelection(ring);
        notifyDataSetChanged();
    }

    public void setPlayingChecker(PlayRingHelper checker) {
        playingChecker = checker;
        // Rebinds all rows so the playing animation follows the new checker.
        notifyDataSetChanged();
    }

    public void setRingChecker(RingMatcher checker) {
        ringChecker = checker;
        // Rebinds all rows so the category icons follow the new checker.
        notifyDataSetChanged();
    }

    public void setClickListener(OnRingClickListener listener) {
        clickListener = listener;
    }

    public void setRingList(List<LocalRing> rings) {
        ringList = rings;
    }

    @Override
    public void clearSelection() {
        // Clears both maps so hasSelection and getSelectedCount agree after a reset.
        super.clearSelection();
        clearSelectedRings();
    }

    @Override
    public boolean canSelect(int position) {
        // True only for ring rows (code 1) whose ring type is not 1; isItemCheckable gives the
        // opposite for ring rows, and both are false for headers and error rows.
        if (items != null) {
            TypedDataHolder item = items.get(position);
            if (item.getCode() == 1) {
                LocalRing ring = (LocalRing) item.getData();
                return ring.getRingType() != 1;
            }
        }
        return false;
    }

    @Override
    public boolean isAllSelected() {
        if (ringList != null) {
            // Compares sizes only: 4 selected out of a 4-ring list gives true; an unset ringList
            // gives false.
            return ringList.size() == selectedItems.size();
        }
        return false;
    }

    @Override
    public boolean isItemCheckable(int position) {
        if (items != null) {
            TypedDataHolder item = items.get(position);
            if (item.getCode() == 1) {
                LocalRing ring = (LocalRing) item.getData();
                return ring.getRingType() == 1;
            }
        }
        return false;
    }

    @Override
    public int getSelectableCount() {
        // Counts ringList rather than items, so header and error rows are never counted.
        return ringList != null ? ringList.size() : 0;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's code doubles as its view type and matches the cases in onCreateViewHolder.
        return items.get(position).getCode();
    }

    public boolean hasSelection() {
        // True only when a selected ring matches the RingMatcher; selections outside its
        // categories do not count here.
        return selectedRings != null && !selectedRings.isEmpty();
    }

    public void clearSelectedRings() {
        if (selectedRings != null) {
            selectedRings.clear();
        }
    }

    public interface OnRingClickListener {
        void onRingClick(LocalRing ring);
    }
}
