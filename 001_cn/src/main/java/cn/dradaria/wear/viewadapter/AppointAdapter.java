/*
 * Lists appointment entries, each row showing an icon, name, predicted time, a count view, a
 * button and a horizontal strip of screenshot thumbnails. setItems replaces the backing list and
 * resets a per-id cache of AppointListTracker objects. getView reuses those trackers, so the
 * button and count view of one appointment share a single tracker across scrolling and view
 * recycling. Screenshot images are fetched only when traffic saving is off or the connection is
 * Wi-Fi. Tapping a thumbnail hands its index and the full URL array to the AppointListPresenter.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppointDetail;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.presenter.AppointListPresenter;
import cn.dradaria.wear.presenter.AppointListTracker;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.AppointButton;
import cn.dradaria.wear.view.AppointTextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AppointAdapter extends BaseAdapter {

    private Context context;

    private List<AppointItem> items;

    /**
     * Trackers keyed by appointment id and created lazily in getView; two items with the same id
     * would share one tracker.
     */
    private SparseArray<AppointListTracker> presenterCache;

    private AppointListPresenter presenterListener;

    public AppointAdapter(Context context, AppointListPresenter listener) {
        this.context = context;
        items = new ArrayList<AppointItem>();
        presenterCache = new SparseArray<AppointListTracker>();
        this.presenterListener = listener;
    }


    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not seen, and a null argument leaves the adapter empty. The tracker cache is cleared
     * here too, so no tracker built for an old item is handed to a new one.
     */
    public void setItems(List<AppointItem> appointList) {
        items.clear();
        presenterCache.clear();
        if (appointList != null) {
            items.addAll(appointList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across setItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_appoint_list, parent, false);
        }

        ImageView iconView = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_appoint_icon);
        TextView nameView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_appoint_name);
        TextView timeView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_appoint_time);
        AppointTextView numView = (AppointTextView) ViewUtils.findViewCached(convertView, R.id.tv_appoint_num);
        AppointButton appointBtn = (AppointButton) ViewUtils.findViewCached(convertView, R.id.btn_appoint);
        LinearLayout layoutScreenShot = (LinearLayout) ViewUtils.findViewCached(convertView, R.id.layout_screen_shot);

        AppointItem item = (AppointItem) getItem(position);
        AppointDetail appoint = item.getAppoint();
        ImageLoaderManager.getInstance().displayImage(appoint.getIconUrl(), iconView, CommonUtils.getDefaultImageOptions(context));
        nameView.setText(appoint.getName());
        timeView.setText(context.getString(R.string.predict_time, appoint.getPredictTime()));
        // A tracker is made once per appointment id and then reused, so a recycled row bound to
        // the same appointment gets the same tracker object.
        AppointListTracker presenter = presenterCache.get(appoint.getId());
        if (presenter == null) {
            presenter = new AppointListTracker(item);
            presenterCache.put(appoint.getId(), presenter);
        }
        // Both views get the same tracker object for this item.
        appointBtn.setPresenter(presenter);
        numView.setPresenter(presenter);

        final String[] screenShots = appoint.getScreenshots();
        // Thumbnails from an earlier binding of this recycled row are removed before new ones are
        // added. A null array hides the strip, while an empty array leaves it visible with no
        // children.
        layoutScreenShot.removeAllViews();
        if (screenShots != null) {
            layoutScreenShot.setVisibility(View.VISIBLE);
            int size = screenShots.length;
            for (int i = 0; i < size; i++) {
                String url = screenShots[i];

                RelativeLayout screenShotItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_app_screen_shot, null);
                // A final copy of the loop counter, so the click listener can capture it.
                final int shotIndex = i;
                final ImageView screenView = (ImageView) screenShotItem.findViewById(R.id.iv_screen);
                // Each thumbnail starts with ns_74_dp as width and ns_130_dp as height, with left
                // and right margins of 9 pixels.
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.ns_74_dp), context.getResources().getDimensionPixelSize(R.dimen.ns_130_dp));
                p.leftMargin = 9;
                p.rightMargin = 9;
                screenView.setLayoutParams(p);

                // Images load only if traffic saving is off or the network type is Wi-Fi.
                // Otherwise the thumbnail keeps whatever the inflated layout shows, but it is
                // still added and still clickable.
                if (!ModelDelegate.getInstance().isSaveTraffic() || CommonUtils.getNetworkType(context) == ConnectionType.TYPE_WIFI) {
                    // The bitmap is set by hand in the listener, which lets the layout be adjusted
                    // to the image's orientation first. The empty callbacks mean a failed or
                    // cancelled load changes nothing.
                    ImageLoaderManager.getInstance().loadImage(url, CommonUtils.createImageOptions(R.drawable.ns_default_img), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // For a wider-than-tall bitmap, e.g. 400x300, the two dimensions used
                            // for the initial layout are swapped. Square and tall images keep the
                            // initial layout.
                            if (loadedImage.getWidth() > loadedImage.getHeight()) {
                                //如果图片的宽度大于高度，重置布局的宽高
                                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.ns_130_dp), context.getResources().getDimensionPixelSize(R.dimen.ns_74_dp));
                                p.leftMargin = 9;
                                p.rightMargin = 9;
                                screenView.setLayoutParams(p);
                            }
                            screenView.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }

                screenShotItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The presenter gets the whole array plus the tapped index; tapping the
                        // third thumbnail passes 2.
                        presenterListener.openScreenshots(context, shotIndex, screenShots);
                    }
                });
                layoutScreenShot.addView(screenShotItem);
            }
        } else {
            layoutScreenShot.setVisibility(View.GONE);
        }
        return convertView;
    }
}
