/*
 * Binds ringtone list rows for a host BaseAdapter and turns row taps into listener callbacks. The
 * helper holds the UI state the rows depend on: the playing URL and its play state, per-ring
 * download states and progress keyed by resource number, the local ring list, divider visibility
 * and rank style. Every setter that changes this state calls notifyDataSetChanged, so the adapter
 * rebinds each row through bindViewHolder. A RingViewHolder caches each row's views, and each bind
 * attaches a fresh click listener that carries that row's position and ring.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.ui.view.DownloadButton;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.Set;

public class RingAdapterHelper {

    private Context context;
    private BaseAdapter adapter;
    private RingActionListener listener;
    /**
     * Download state per resource number: 1 means downloading and 2 means finished. setLocalRings
     * writes -1 when a finished ring is no longer local. Any state other than 1 or 2 shows the
     * plain download button.
     */
    private ArrayMap<String, Integer> downloadStates = new ArrayMap<String, Integer>();
    /**
     * Progress per resource number as a fraction; it is scaled by 100 when bound, so 0.42 shows as
     * 42.
     */
    private ArrayMap<String, Float> downloadProgress = new ArrayMap<String, Float>();
    private String playingUrl;
    /**
     * 1 means playing and 2 means preparing; the value applies only to the row whose ring URL
     * equals playingUrl.
     */
    private int playState;
    private boolean hideDividers;
    private ArrayList<String> localRingList;
    /**
     * Only the value 3 has an effect, turning on the rank-number column; the two-argument
     * constructor leaves it at 0.
     */
    private int rankStyle;

    /**
     * Holds one row's views so they are looked up once per inflated row. rankNo is looked up only
     * for rank style 3 and stays null otherwise. The style passed here must therefore match the
     * helper's, because bindViewHolder writes to rankNo whenever the helper's style is 3.
     */
    public static class RingViewHolder {
        RelativeLayout itemLayout;
        View lineView;
        TextView rankNo;
        TextView titleView;
        ImageView newIcon, hotIcon;
        ImageView playingAnim;
        ProgressBar prepareProgress;
        TextView durationView, summaryView;
        Button colorButton;
        DownloadButton downloadButton;
        Button setButton;

        public RingViewHolder(View view, int rankStyle) {
            itemLayout = (RelativeLayout) view.findViewById(R.id.cl_ring_item);
            lineView = (View) view.findViewById(R.id.line_view);
            // rank style 3 shows the rank number column
            if(rankStyle == 3){
                rankNo = (TextView) view.findViewById(R.id.tv_ring_rank_no);
            }
            titleView = (TextView) view.findViewById(R.id.tv_ring_title);
            newIcon = (ImageView) view.findViewById(R.id.iv_ring_new);
            hotIcon = (ImageView) view.findViewById(R.id.iv_ring_hot);
            playingAnim = (ImageView) view.findViewById(R.id.iv_ring_playing_anim);
            prepareProgress = (ProgressBar) view.findViewById(R.id.pb_prepare_play_ring);
            durationView = (TextView) view.findViewById(R.id.tv_ring_duration);
            summaryView = (TextView) view.findViewById(R.id.tv_ring_summary);
            colorButton = (Button) view.findViewById(R.id.btn_color_ring);
            downloadButton = (DownloadButton) view.findViewById(R.id.btn_download_ring);
            setButton = (Button) view.findViewById(R.id.btn_set_ring);
        }
    }

    public interface RingActionListener {

        void onColorRingClick(ResourceItem ring);

        void onDownloadClick(ResourceItem ring);

        void onSetRingClick(ResourceItem ring);

        void onItemClick(int position, ResourceItem ring);
    }

    /**
     * Created on every bind so the captured position and ring belong to the item a recycled row
     * currently shows. One instance serves all four clickable views and tells them apart by view
     * id.
     */
    private class RingItemClickListener implements View.OnClickListener {

        private int position;
        private ResourceItem ring;

        RingItemClickListener(int position, ResourceItem ring) {
            this.position = position;
            this.ring = ring;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cl_ring_item) {
                if (listener != null) {
                    listener.onItemClick(position, ring);
                }
            } else if (id == R.id.btn_color_ring) {
                if (listener != null) {
                    listener.onColorRingClick(ring);
                }
            } else if (id == R.id.btn_download_ring) {
                // state 1: download in progress
                if (downloadStates.containsKey(ring.getResNo())
                        && downloadStates.get(ring.getResNo()) == 1) {
                    // A tap while the ring is downloading only shows a toast and never reaches
                    // onDownloadClick.
                    ToastUtils.showToast(context.getString(R.string.nt_downloading));
                    return;
                }
                if (listener != null) {
                    listener.onDownloadClick(ring);
                }
            } else if (id == R.id.btn_set_ring) {
                if (listener != null) {
                    listener.onSetRingClick(ring);
                }
            }
        }
    }

    public RingAdapterHelper(Context context, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public RingAdapterHelper(Context context, BaseAdapter adapter, int rankStyle) {
        this.context = context;
        this.adapter = adapter;
        this.rankStyle = rankStyle;
    }

    private void bindDownloadState(RingViewHolder holder, boolean isDownloading, float progress,
            boolean downloaded) {
        // INVISIBLE rather than GONE keeps the hidden button's space in the layout, so switching
        // between the download and set buttons does not reshape the row.
        if (downloaded) {
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.setButton.setVisibility(View.VISIBLE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.setButton.setVisibility(View.INVISIBLE);
            if (isDownloading) {
                // The float progress is truncated to an int percent, so 37.9 shows as 37.
                holder.downloadButton.setProgressText((int) progress,
                        context.getResources().getString(R.string.downloading_2));
            } else {
                holder.downloadButton.setProgressText(0,
                        context.getResources().getString(R.string.download));
            }
        }
    }

    public void bindViewHolder(int position, ResourceItem ring, RingViewHolder holder) {

        // The first row never shows a divider, and setDividersHidden hides the divider on every
        // row.
        if (hideDividers || position == 0) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        if (rankStyle==3){
            // Rank labels are 1-based, so position 0 shows "1.".
            holder.rankNo.setText(String.format("%s.", position + 1));
            // The first three positions get bold text and their own colours.
            if (position == 0) {
                holder.rankNo.getPaint().setFakeBoldText(true);
                holder.rankNo.setTextColor(Color.parseColor("#fd5157"));
            }else if (position == 1) {
                holder.rankNo.getPaint().setFakeBoldText(true);
                holder.rankNo.setTextColor(Color.parseColor("#faa316"));
            }else if (position == 2) {
                holder.rankNo.getPaint().setFakeBoldText(true);
                holder.rankNo.setTextColor(Color.parseColor("#ffc803"));
            }else {
                // Every other position resets bold and colour, because a recycled holder may still
                // carry a top-three style.
                holder.rankNo.getPaint().setFakeBoldText(false);
                holder.rankNo.setTextColor(context.getResources().getColor(R.color.color_text_primary));
            }
        }

        holder.titleView.setText(ring.getName());
        holder.durationView.setText(CommonUtil.formatDuration(ring.getDuration()));
        holder.summaryView.setText(ring.getSummary());
        // tag type: 1 new, 2 hot, 3 hot and new
        if (1 == ring.getTagType()) {
            holder.newIcon.setVisibility(View.VISIBLE);
            holder.hotIcon.setVisibility(View.GONE);
        } else if (2 == ring.getTagType()) {
            holder.newIcon.setVisibility(View.GONE);
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else if (3 == ring.getTagType()) {
            holder.newIcon.setVisibility(View.VISIBLE);
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
            holder.hotIcon.setVisibility(View.GONE);
        }

        // play state: 1 playing, 2 preparing
        if (playingUrl != null && playingUrl.equals(ring.getRingUrl())) {
            if (playState == 1) {
                CommonUtil.setAnimatedImageResource(holder.playingAnim,
                        R.drawable.ring_playing_anim);
                holder.playingAnim.setVisibility(View.VISIBLE);
                holder.prepareProgress.setVisibility(View.GONE);
            } else if (playState == 2) {
                // Each non-playing branch clears the drawable, so a recycled row does not keep
                // showing the playing animation of another ring.
                holder.playingAnim.setImageDrawable(null);
                holder.playingAnim.setVisibility(View.GONE);
                holder.prepareProgress.setVisibility(View.VISIBLE);
            } else {
                holder.playingAnim.setImageDrawable(null);
                holder.playingAnim.setVisibility(View.GONE);
                holder.prepareProgress.setVisibility(View.GONE);
            }
        } else {
            holder.playingAnim.setImageDrawable(null);
            holder.playingAnim.setVisibility(View.GONE);
            holder.prepareProgress.setVisibility(View.GONE);
        }

        // download state: 1 downloading, 2 finished
        if (downloadStates.containsKey(ring.getResNo())) {
            int downloadState = downloadStates.get(ring.getResNo());
            if (downloadState == 2) {
                bindDownloadState(holder, false, 0, true);
            } else if (downloadState == 1) {
                // State 1 is only ever written by updateDownload, which stores the progress in the
                // same call, so a matching progress entry exists here.
                bindDownloadState(holder, true, downloadProgress.get(ring.getResNo()) * 100,
                        false);
            } else {
                bindDownloadState(holder, false, 0, false);
            }
        } else if (!isLocalRing(ring.getResNo())) {
            bindDownloadState(holder, false, 0, false);
        } else {
            bindDownloadState(holder, false, 0, true);
        }

        RingItemClickListener clickListener = new RingItemClickListener(position, ring);
        holder.itemLayout.setOnClickListener(clickListener);
        holder.colorButton.setOnClickListener(clickListener);
        holder.downloadButton.setOnClickListener(clickListener);
        holder.setButton.setOnClickListener(clickListener);
    }

    public void setListener(RingActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only one ring is marked at a time; passing a null URL clears the playing and preparing
     * indicators on every row.
     */
    public void setPlaying(String ringUrl, int playState) {
        this.playState = playState;
        this.playingUrl = ringUrl;
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores state and progress together for the ring and redraws the list at once.
     */
    public void updateDownload(String ringNo, int state, float progress) {
        downloadStates.put(ringNo, state);
        downloadProgress.put(ringNo, progress);
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the given numbers into the helper's own list, so later changes to the caller's list
     * do not affect it. A null or empty argument leaves the list empty.
     */
    public void setLocalRings(ArrayList<String> localRings) {
        if (localRingList == null) {
            localRingList = new ArrayList<String>();
        } else {
            localRingList.clear();
        }
        if (localRings == null || localRings.isEmpty()) {
            ThemeLog.debug("RingAdapterHelper", "localRings size = 0");
        } else {
            ThemeLog.debug("RingAdapterHelper", "localRings size = " + localRings.size());
            localRingList.addAll(localRings);
        }
        // After the list is replaced, any ring recorded as finished (2) but missing from the new
        // list is set to -1, so its row shows the download button again. For example, ring "A"
        // with state 2 and a new list without "A" binds as not downloaded.
        Set<String> keySet = downloadStates.keySet();
        for (String ringNo : keySet) {
            ThemeLog.debug("RingAdapterHelper", "ringNo = " + ringNo);
            if (!localRingList.contains(ringNo) && downloadStates.get(ringNo) == 2) {
                downloadStates.put(ringNo, -1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setDividersHidden(boolean hide) {
        hideDividers = hide;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false before setLocalRings has ever been called and for a null or empty number.
     */
    public boolean isLocalRing(String ringNo) {
        if (localRingList == null || TextUtils.isEmpty(ringNo)) {
            return false;
        }
        return localRingList.contains(ringNo);
    }

}
