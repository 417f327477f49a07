/*
 * Binds one appointment tile, showing its icon, name, an appointment count and an appointment
 * button, and opens the appointment detail on click. bind picks an AppointListTracker from the
 * caller's position-keyed cache. It uses the static TRACKED_ITEMS map to check that the cached
 * tracker was made for this very item. The same tracker then goes to both the button and the count
 * view.
 */
package cn.dradaria.wear.ui.main.adapter.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppointDetail;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.presenter.AppointListTracker;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.AppointButton;
import cn.dradaria.wear.view.AppointTextView;

public class AppointViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared by all holders, this maps each tracker to the item it was created for. Its weak keys
     * do not by themselves keep a tracker alive once no cache or view holds it.
     */
    private static final Map<AppointListTracker, AppointItem> TRACKED_ITEMS = new WeakHashMap<AppointListTracker, AppointItem>();

    Context context;
    ImageView iconView;
    TextView  nameView;
    AppointTextView  numberView;
    AppointButton   appointButton;
    AppointItem appointItem;

    public AppointViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) ViewUtils.findViewCached(itemView, R.id.iv_appoint_icon);
        nameView = (TextView) ViewUtils.findViewCached(itemView, R.id.tv_appoint_name);
        numberView = (AppointTextView) ViewUtils.findViewCached(itemView, R.id.tv_appoint_num);
        appointButton = (AppointButton) ViewUtils.findViewCached(itemView, R.id.btn_appoint);
        // The listener reads fields that bind sets, so it follows the latest bound item and
        // ignores clicks before the first bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (context != null && appointItem != null) {
                    CommonRouteActivityUtils.openAppointDetail(context, appointItem);
                }
            }
        });

    }

    public void bind(final Context context, final AppointItem appointItem, int adapterPos, SparseArray<AppointListTracker> presenterCache) {
        this.context = context;
        this.appointItem = appointItem;
        final AppointDetail appoint = appointItem.getAppoint();
        ImageLoaderManager.getInstance().displayImage(appoint.getIconUrl(), iconView, CommonUtils.getDefaultImageOptions(context));
        nameView.setText(appoint.getName());
        AppointListTracker appointPresenter = null;
        // Trackers are cached by adapter position, not by item. The first item bound at a position
        // creates its tracker, and later binds of that same item at that position reuse it. The button and the count
        // share one tracker, so they stay in step.
        if((appointPresenter = presenterCache.get(adapterPos)) == null
                || TRACKED_ITEMS.get(appointPresenter) != appointItem) {
            // Reached when the position has no tracker yet or its tracker belongs to another item.
            // The check is by identity, so an equal but newly built item object also gets a fresh
            // tracker.
            appointPresenter = new AppointListTracker(appointItem);
            presenterCache.put(adapterPos, appointPresenter);
            TRACKED_ITEMS.put(appointPresenter, appointItem);
        }
        appointButton.setPresenter(appointPresenter);
        numberView.setPresenter(appointPresenter);
    }
}
