/*
 * Feeds a sticky-header GridView with SportRecord thumbnails grouped by day, newest first. The
 * constructor and refreshItems both take the list from the view model, stamp each record's extra
 * flag with a per-day group id through assignGroupIds, and sort with DateComparator. getHeaderId
 * returns that flag, so the grid draws one header above each day's run of records. Check state
 * lives in checkedStates, keyed by grid position; each cell's checkbox listener in getView writes
 * it, and getCheckedIds reads it to feed the selection listener's count. Clicks are disabled while
 * the view model reports a Wi-Fi connection.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.stickygridheaders.StickyGridHeadersSimpleAdapter;
import cn.dradaria.fitapp.utils.DisplayConfig;
import cn.dradaria.fitapp.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureGridAdapter extends ArrayAdapter implements StickyGridHeadersSimpleAdapter {

    /**
     * Holds the last size reported by any cell's image view through its measure listener; each
     * newly measured cell overwrites it.
     */
    private Point measuredSize = new Point(0, 0);
    /**
     * Keyed by adapter position, not by record, so an entry describes whatever record sits at that
     * position after a refresh or a removal.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    private HashMap<Integer, String> titles = new HashMap<Integer, String>();

    /**
     * Default check state for positions that have no entry in checkedStates; setAllChecked sets it
     * and setCheckedIds resets it to false.
     */
    private boolean allChecked = false;
    private boolean checkable = true;
    /**
     * The value -1 means no placeholder background; getView applies any other value, and only to
     * newly inflated image views.
     */
    private int placeholderBackground = -1;
    private GridView gridView;
    private PointF anchorPoint = null;
    private DisplayConfig displayConfig;

    private ArrayList<SportRecord> items;

    private PictureManagementViewModel viewModel;
    /**
     * Maps a formatted day string to its group id; it is never cleared, so a day keeps the same id
     * across refreshItems calls.
     */
    private Map<String, Integer> dateGroupIds = new HashMap<>();
    /**
     * Next group id to hand out; it starts at 1 and only grows.
     */
    private int nextGroupId = 1;
    private PictureManagementExportAndDeleteFragment.ProgressListener selectionListener;

    protected LayoutInflater inflater;

    /**
     * Orders records newest first. A start time with exactly 13 digits is taken as milliseconds
     * and any other length is multiplied by 1000, so second and millisecond values compare on one
     * scale: a start time of 5 becomes 5000, while a 13-digit value is used as is.
     */
    class DateComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            SportRecord record1 = (SportRecord) obj1;
            SportRecord record2 = (SportRecord) obj2;

            long date1 = (String.valueOf(record1.getStartTime()).length() == 13) ? record1.getStartTime()
                    : record1.getStartTime() * 1000L;
            long date2 = (String.valueOf(record2.getStartTime()).length() == 13) ? record2.getStartTime()
                    : record2.getStartTime() * 1000L;

            return Long.compare(date2, date1);
        }
    }

    public PictureGridAdapter(Context context, PictureManagementViewModel viewModel, GridView gridView, boolean isCheckable, PictureManagementExportAndDeleteFragment.ProgressListener listener) {
        this(context, viewModel, gridView, isCheckable, null, listener);
    }

    public PictureGridAdapter(Context context, PictureManagementViewModel viewModel,
                              GridView gridView, boolean isCheckable,
                              PointF anchorPoint, PictureManagementExportAndDeleteFragment.ProgressListener listener) {
        // The ArrayAdapter base receives the view model's list, but getCount, getItem and getView
        // all read the separate items list built below.
        super(context, R.layout.home_settings_picture_management_grid_item, viewModel.getGroupLiveData().getValue());

        this.viewModel = viewModel;
        ArrayList<SportRecord> list = viewModel.getGroupLiveData().getValue();

        // items has no initializer, so at this point it is always null and a fresh list is
        // created.
        if (items == null) {
            items = new ArrayList<>();
        }
        // 保证图片的日期分组ID唯一
        items.addAll(assignGroupIds(list));
        // Sorting after the ids are assigned keeps each day's records next to each other, and the
        // sticky grid draws a header for each run of equal header ids.
        Collections.sort(items, new DateComparator());
        this.gridView = gridView;
        this.checkable = isCheckable;
        this.anchorPoint = anchorPoint;
        inflater = LayoutInflater.from(context);
        displayConfig = DisplayConfig.getInstance();
        // Receives null when the shorter constructor is used.
        displayConfig.setSize(anchorPoint);
        selectionListener = listener;
    }

    private String formatDate(long startTime) {
        return TimeUtils.formatDate(startTime);
    }

    // 给分类的图片标记一个唯一ID
    private ArrayList<SportRecord> assignGroupIds(ArrayList<SportRecord> list) {
        // Returns the records in input order with each one's extra flag set; a null or empty list
        // gives an empty result. Records that format to the same day share one id: on a fresh
        // adapter, days A, B, A in that order get 1, 2, 1.
        ArrayList<SportRecord> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (SportRecord item : list) {
                String dateKey = formatDate(item.getStartTime());
                if (!dateGroupIds.containsKey(dateKey)) {
                    dateGroupIds.put(dateKey, nextGroupId);
                    item.setExtraFlag(nextGroupId);
                    nextGroupId++;
                } else {
                    item.setExtraFlag(dateGroupIds.get(dateKey));
                }
                result.add(item);
            }
        }
        return result;
    }

    public int indexOf(SportRecord record) {
        // Returns 0 rather than -1 when items is null; otherwise it returns the list's own indexOf
        // result, which is -1 for a record not present.
        return items != null ? items.indexOf(record) : 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header text comes from the record at the given position: the localized "today"
        // string for a record from today, otherwise the formatted date. A recycled view reuses the
        // HeaderHolder stored in its tag.
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.view_header, parent, false);
            holder.titleText = convertView.findViewById(R.id.title_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        if (items != null && items.size() > 0) {
            String dateString;
            if (TimeUtils.isTodayMillis(items.get(position).getStartTime())) {
                dateString = getContext().getString(R.string.time_today);
            } else {
                dateString = formatDate(items.get(position).getStartTime());
            }
            Log.d("devuser", "getHeaderView:" + items.get(position).getExtraFlag());
            holder.titleText.setText(dateString);
        }
        return convertView;
    }

    public SportRecord getItemData(int position) {
        return items != null ? items.get(position) : null;
    }

    // 返回所有选中项的位置
    public List<Integer> getCheckedIds() {
        // Only entries whose value is true are returned, in HashMap iteration order, so the
        // positions are not guaranteed to be sorted.
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue()) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    public void setCheckedIds(ArrayList<Integer> ids) {
        // Replaces all check state with the given positions marked as checked; null clears
        // everything. allChecked is reset so that unlisted positions read as unchecked in getView.
        checkedStates.clear();
        if (ids != null) {
            for (Integer id : ids) {
                checkedStates.put(id, true);
            }
        }
        allChecked = false;
    }

    public void removeItems(List<SportRecord> removedList) {
        // Removes the records from items only when checkedStates holds at least one entry; check
        // state and group ids are not updated here.
        if (checkedStates.size() > 0) {
            for (SportRecord record : removedList) {
                items.remove(record);
            }
        }
    }

    public void setAllChecked(boolean checked) {
        // 通过迭代器转移对原Map的修改，避免ConcurrentModificationException
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue() != checked) {
                entry.setValue(checked);
            }
        }
        // Writes an entry for every current position from 0 to getCount() minus 1, so afterwards
        // each position has an explicit state and allChecked only affects positions added later.
        for (int i = 0; i < getCount(); i++) {
            checkedStates.put(i, checked);
        }
        allChecked = checked;
    }

    // GridAdapter 默认支持点击，这里根据 isWifiConnected 禁用点击
    @Override
    public boolean areAllItemsEnabled() {
        // Both methods give the same answer for every position, so the grid treats clickability as
        // all-or-nothing.
        return !viewModel.isWifiConnected();
    }

    @Override
    public boolean isEnabled(int position) {
        return !viewModel.isWifiConnected();
    }

    public SportRecord getItemAt(int position) {
        if (items == null) return null;
        return items.get(position);
    }

    public void clearChecked() {
        setCheckedIds(null);
    }

    public void refreshItems(boolean update) {
        // With update true the list is rebuilt from the view model; with false the view model's
        // records are appended to the current ones without a duplicate check. The merged,
        // re-sorted list is then published to the view model's local picture LiveData.
        ArrayList<SportRecord> list = viewModel.getGroupLiveData().getValue();

        if (items == null) {
            items = new ArrayList<>();
        }
        if (update) {
            items.clear();
        }
        items.addAll(assignGroupIds(list));
        Collections.sort(items, new DateComparator());

        viewModel.getLocalPictureLiveData().setValue(items);
    }

    // 同一天的图片分配相同的headerId（分组依据）
    @Override
    public long getHeaderId(int position) {
        return items.get(position).getExtraFlag();
    }

    public ArrayList<SportRecord> getItems() {
        return items != null ? items : null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever items are removed or re-sorted.
        return position;
    }

    @Override
    public int getPosition(Object item) {
        return indexOf((SportRecord) item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SportRecord item = items.get(position);
        final ItemHolder holder;

        // A new view gets its holder, the optional placeholder background, a hidden checkbox when
        // not checkable, and a measure listener, all once. A recycled view reuses its holder and
        // is reset to the placeholder drawable first, so a previous cell's thumbnail is not left
        // showing.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_settings_picture_management_grid_item, null);
            holder = new ItemHolder();
            holder.imageView = convertView.findViewById(R.id.child_image);
            if (placeholderBackground != -1) {
                holder.imageView.setBackgroundResource(placeholderBackground);
            }
            holder.playIcon = convertView.findViewById(R.id.child_play_icon);
            holder.checkBox = convertView.findViewById(R.id.child_checkbox);
            if (!checkable) {
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.imageView.setOnMeasureListener(new PictureManagementImageView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    measuredSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
            holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }

        if (checkable) {
            // A new listener is set on every bind so that it captures this call's position. It is
            // set before setChecked below, so when the recycled checkbox's state differs, the
            // listener runs, writes that state for this position and updates the alpha.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 给每个 checkbox 单独触发点击事件
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Boolean currentState = checkedStates.containsKey(position) ?
                            checkedStates.get(position) : false;
                    checkedStates.put(position, isChecked);
                    // Checked cells dim both the image and the checkbox to half opacity.
                    holder.imageView.setAlpha(isChecked ? 0.5f : 1f);
                    holder.checkBox.setAlpha(isChecked ? 0.5f : 1f);
                    if (selectionListener != null) {
                        // Reports the total number of checked positions, recounted from
                        // checkedStates on every change.
                        selectionListener.onProgress(getCheckedIds().size());
                    }
                }
            });

            // 根据 position 判断 checkbox 是否选中
            Boolean checked = checkedStates.containsKey(position) ?
                    checkedStates.get(position) : allChecked;
            // The value comes from checkedStates when the position has an entry, otherwise from
            // allChecked.
            holder.checkBox.setChecked(checked);
        }

        holder.imageView.setTag(item.getUserId());

        // The play icon is shown only for records whose sync state is 3.
        if (item.getSyncState() == 3) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        Bitmap itemBitmap = item.getThumbnail();

        // A record without a thumbnail shows the placeholder drawable.
        if (itemBitmap != null) {
            holder.imageView.setImageBitmap(itemBitmap);
        } else {
            holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }

        return convertView;
    }

    private class HeaderHolder {
        TextView titleText;
    }

    public static class ItemHolder {
        public PictureManagementImageView imageView;
        public ImageView playIcon;
        public CheckBox checkBox;
    }
}
