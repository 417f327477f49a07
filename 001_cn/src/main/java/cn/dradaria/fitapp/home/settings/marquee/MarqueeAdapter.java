/*
 * Binds marquee items to ListView rows and reuses each row through a view holder kept in the
 * view's tag. Each row shows the item's text. Items whose status is not 1 get a faded copy of
 * their color and a spinning progress icon; status-1 items get full color and no icon. Edit mode
 * shows a check box on each row. setItems carries check states across list replacements by
 * matching marquee ids, so the data can be refreshed without losing a selection in progress.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;

import java.util.ArrayList;
import java.util.List;

public class MarqueeAdapter extends BaseAdapter {
    /**
     * The seven palette colors as opaque ARGB values. toBackgroundColor matches these exact
     * values, so they must stay equal to the ones the editor activity stores.
     */
    private static final int RED = 0xffe60073;
    private static final int ORANGE = 0xffff9500;
    private static final int YELLOW = 0xffffff00;
    private static final int GREEN = 0xff00e673;
    private static final int CYAN = 0xff00e6d2;
    private static final int BLUE = 0xff00aaff;
    private static final int PURPLE = 0xffbf00ff;
    private boolean editMode = false;
    /**
     * Backing list owned by the adapter. setItems copies entries into it rather than keeping the
     * caller's list.
     */
    private List<MarqueeData> items = new ArrayList<>();
    private Context context;

    public MarqueeAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMarqueeItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarqueeData data = items.get(position);
        // Only a freshly inflated row gets a new holder, because recycled rows already carry one
        // in their tag. Every field below is reset on each bind so a recycled row never shows a
        // previous item's state.
        if (convertView == null) {
            MarqueeAdapterViewHolder viewHolder = new MarqueeAdapterViewHolder();
            convertView = View.inflate(context, R.layout.item_marquee, null);
            viewHolder.contentView = convertView.findViewById(R.id.tv_content);
            viewHolder.checkBox = convertView.findViewById(R.id.cb_item_select);
            viewHolder.progressView = convertView.findViewById(R.id.progress_iv);
            convertView.setTag(viewHolder);
        }
        MarqueeAdapterViewHolder viewHolder = (MarqueeAdapterViewHolder) convertView.getTag();
        viewHolder.contentView.setText(data.getContent());
        viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (data.getStatus() != 1) {
            viewHolder.contentView.setTextColor(toBackgroundColor(data.getColor()));
            // On a recycled row this loads and starts the animation again, which restarts the
            // rotation.
            startRotateAnimation(viewHolder.progressView);
        } else {
            viewHolder.contentView.setTextColor(data.getColor());
            stopRotateAnimation(viewHolder.progressView);
        }
        // Check state is applied even while the box is hidden, so rows already hold the item's
        // state when edit mode later shows them.
        viewHolder.checkBox.setChecked(data.isCheckStatus());
        return convertView;
    }

    /**
     * A null list is ignored and the current rows stay in place. Selection is restored before the
     * old list is cleared, because restoreSelection reads the previous items from this.items.
     */
    public void setItems(List<MarqueeData> items) {
        if (items == null) {
            return;
        }
        restoreSelection(items);
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode clears every item's check flag. This method does not call
     * notifyDataSetChanged, so visible rows change only on their next bind.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        if (!editMode) {
            for (MarqueeData data : items) {
                data.setCheckStatus(false);
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    // Same color at reduced alpha; other colors are returned unchanged
    private int toBackgroundColor(int textColor) {
        int color = textColor;
        // An alpha byte of 0x4d is 77 of 255, about 30% opacity. For example, RED 0xffe60073
        // becomes 0x4de60073 with the same RGB.
        switch (textColor) {
            case RED:
                color = 0x4de60073;
                break;
            case ORANGE:
                color = 0x4dff9500;
                break;
            case YELLOW:
                color = 0x4dffff00;
                break;
            case GREEN:
                color = 0x4d00e673;
                break;
            case CYAN:
                color = 0x4d00e6d2;
                break;
            case BLUE:
                color = 0x4d00aaff;
                break;
            case PURPLE:
                color = 0x4dbf00ff;
                break;
        }
        return color;
    }

    /**
     * Runs only in edit mode. For each incoming item, the first old item with the same marquee id
     * passes on its check flag. For example, if old id 7 was checked and the new list holds a
     * fresh object with id 7, that object arrives checked. Items with no match keep their own
     * flag.
     */
    private void restoreSelection(List<MarqueeData> items) {
        if (editMode) {
            for (MarqueeData item : items) {
                for (MarqueeData data : this.items) {
                    if (item.getMarqueeId() == data.getMarqueeId()) {
                        item.setCheckStatus(data.isCheckStatus());
                        break;
                    }
                }
            }
        }
    }

    public MarqueeData getMarqueeItem(int position) {
        return items.get(position);
    }

    /**
     * The animation resource is loaded again on each call. If loading returns null, the icon's
     * visibility is left unchanged.
     */
    public void startRotateAnimation(ImageView imageView) {
        Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        if (mAnimation != null) {
            mAnimation.setInterpolator(new LinearInterpolator());
            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(mAnimation);
        }
    }

    public void stopRotateAnimation(ImageView imageView) {
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
    }

    /**
     * Holds the three child views, which are looked up once when the row is inflated.
     */
    static class MarqueeAdapterViewHolder {
        TextView contentView;
        ImageView progressView;
        CheckBox checkBox;
    }

}
