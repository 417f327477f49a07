/*
 * Renders one row for an appointment item. It fills the icon, name and predicted time from the
 * item's AppointDetail, then gives one AppointListTracker to both the appoint button and the count
 * text, so the two views share a single tracker. Trackers are kept in a SparseArray keyed by
 * adapter position. A parallel array records which item object each tracker was built for. Entries
 * in both arrays are only added or overwritten here, never removed.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppointDetail;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.presenter.AppointListTracker;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.AppointButton;
import cn.dradaria.wear.view.AppointTextView;
import cn.dradaria.wear.view.adapterdelegates.listview.ViewAdapterDelegate;

public class AppointDelegate extends ViewAdapterDelegate<Object> {

    private Context context;
    /**
     * Holds one tracker per adapter position. It is read and written only in getItemView, always
     * together with trackedItems at the same key.
     */
    private SparseArray<AppointListTracker> presenters;
    /**
     * The item each position's tracker was built for.
     */
    private SparseArray<AppointItem> trackedItems;

    public AppointDelegate(Context context) {
        this.context = context;
        presenters = new SparseArray<>();
        trackedItems = new SparseArray<>();
    }

    @Override
    public View getItemView(Object appItem, int position, View convertView, ViewGroup parent) {
        // The constructor sets presenters, so in practice this fires only when the delegate was
        // built with a null Context.
        if (context == null || presenters == null) {
            throw new NullPointerException("must call bind context and bind presenter before get view");
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_appoint_list, parent, false);
        }

        ImageView icon = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_appoint_icon);
        TextView name = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_appoint_name);
        TextView time = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_appoint_time);
        AppointTextView appointNumText = (AppointTextView) ViewUtils.findViewCached(convertView, R.id.tv_appoint_num);
        AppointButton appointButton = (AppointButton) ViewUtils.findViewCached(convertView, R.id.btn_appoint);

        // The cast depends on isForViewType sending only AppointItem instances here; any other
        // object would throw ClassCastException.
        AppointItem appointItem = (AppointItem) appItem;
        AppointDetail appointDetail = appointItem.getAppoint();
        ImageLoaderManager.getInstance().displayImage(appointDetail.getIconUrl(), icon, CommonUtils.getDefaultImageOptions(context));
        name.setText(appointDetail.getName());
        time.setText(context.getString(R.string.predict_time, appointDetail.getPredictTime()));

        // A tracker is created the first time a position binds. That same tracker is reused on
        // later binds of that position while the position still holds the same item.
        AppointListTracker tracker = presenters.get(position);
        // The item test compares references, not equality. Say position 4 is first bound to item A
        // and gets tracker T. Binding position 4 to A again reuses T. If the list is replaced and
        // position 4 now holds a new object B, even one equal to A, a fresh tracker overwrites T
        // at that key.
        if (tracker == null || trackedItems.get(position) != appointItem) {
            tracker = new AppointListTracker(appointItem);
            presenters.put(position, tracker);
            trackedItems.put(position, appointItem);
        }
        // Both views get the same tracker instance, so any state it holds is shared by this row's
        // button and count text.
        appointButton.setPresenter(tracker);
        appointNumText.setPresenter(tracker);
        return convertView;
    }


    @Override
    public boolean isForViewType(Object item, int position) {
        return item instanceof AppointItem;
    }

}
