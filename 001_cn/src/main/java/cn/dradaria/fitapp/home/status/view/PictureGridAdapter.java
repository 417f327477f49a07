/*
 * Feeds a GridView of SportRecord entries. Each cell shows the record's thumbnail or a fallback
 * drawable, an optional checkbox, and a play icon that appears for only one sync state. Cells are
 * recycled through a ViewHolder stored as the view tag, so per-position data is reapplied on every
 * getView call. Check marks are remembered by adapter position in checkedStates rather than on the
 * views, since recycled checkboxes carry state from other positions. The measured image size from
 * any cell is written to the shared imageSize field.
 */
package cn.dradaria.fitapp.home.status.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementImageView;
import cn.dradaria.fitapp.utils.DisplayConfig;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureGridAdapter extends BaseAdapter {
    private GridView gridView;
    private DisplayConfig imageLoader;
    private Point imageSize = new Point(0, 0);
    protected LayoutInflater inflater;
    private ArrayList<SportRecord> items;
    /**
     * Maps adapter position to checked state; positions absent from the map show defaultChecked,
     * which is false here.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
    private boolean defaultChecked = false;
    private boolean checkable = true;
    // 图片背景资源
    private int placeholderRes = -1;
    private PointF sizeHint = null;

    public PictureGridAdapter(Context context, ArrayList<SportRecord> items, GridView gridView, boolean checkable,
                              PointF sizeHint) {
        this.items = items;
        this.gridView = gridView;
        this.checkable = checkable;
        this.sizeHint = sizeHint;
        inflater = LayoutInflater.from(context);
        imageLoader = DisplayConfig.getInstance();
        // The loader gets the size hint once, at construction; the hint may be null.
        imageLoader.setSize(sizeHint);
    }

    public void setItems(ArrayList<SportRecord> items) {
        // Only swaps the list reference; the grid shows the new items after notifyDataSetChanged
        // is called.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items shift.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int row = position;
        final SportRecord item = items.get(row);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_status_card_picture_grid_item, null);
            holder = new ViewHolder();
            PictureManagementImageView imageView = (PictureManagementImageView) convertView.findViewById(R.id.child_image);
            imageView.setTag(item.getUserId());
            holder.image = imageView;
            holder.image.setTag(item.getUserId());
            if (placeholderRes != -1) {
                holder.image.setBackgroundResource(placeholderRes);
            }
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.child_status_play_icon);
            if (!this.checkable) {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.image.setOnMeasureListener(new PictureManagementImageView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    LogUtils.info("HomePictureAdapter", "onMeasureSize width = " + width + " height = " + height);
                    // Every cell writes into the same imageSize, so it holds the size of whichever
                    // cell measured last.
                    imageSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (this.checkable){
            // The listener is replaced on each bind before setChecked, so a recycled checkbox
            // records changes under the current position, not the one it showed before. setChecked
            // triggers it only when the state actually changes.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkedStates.containsKey(position) && checkedStates.get(position)) {

                    }
                    checkedStates.put(position, isChecked);
                }
            });

            boolean isChecked = checkedStates.containsKey(position) ? checkedStates.get(position) : defaultChecked;
            holder.checkBox.setChecked(isChecked);
        }
        // Visibility is set in both branches so a recycled cell does not keep the icon from a
        // previous record.
        if (item.getSyncState() == 3) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        // The image is reset either way for the same reason; a null thumbnail shows
        // friends_sends_pictures_no.
        if (item.getThumbnail() != null) {
            LogUtils.info("HomePictureAdapter", "onImageLoader setImageBitmap2");
            holder.image.setImageBitmap(item.getThumbnail());
        }else {
            holder.image.setImageResource(R.drawable.friends_sends_pictures_no);
        }

        return convertView;
    }

    public static class ViewHolder {

        public PictureManagementImageView image;
        public CheckBox checkBox;
        public ImageView playIcon;
    }
}
