/*
 * Backs an expandable list in which each group is a titled section and each child is one row of a
 * fixed-width grid of theme entries. Every row is a horizontal LinearLayout that holds columnCount
 * cell views, built once and reused through view tags. getChildrenCount turns a group's item count
 * into a row count. getChildView maps each row back to flat item indices and binds each cell
 * through bindGridItem. Group headers show the section title and an image that opens
 * MoreRecommendedActivity, and every method reads the shared groups list, column count and
 * margins.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ThemeSource;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.activity.MoreRecommendedActivity;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

public class GridExpandableAdapter extends BaseExpandableListAdapter {
    private ArrayList<GroupItem> groups;
    private Context context;
    private int columnCount;
    private int startMargin;
    private int endMargin;
    private int itemMargin;

    /**
     * Inflated without a parent, so the cell has no layout params until getChildView assigns them
     * before adding it to the row.
     */
    public View createGridItemView() {
        return LayoutInflater.from(context).inflate(R.layout.list_grid_item, null);
    }

    /**
     * child is a flat item index within the group, not a row index. The cell's GridItemHolder is
     * read from its tag, so the view must be one built by getChildView. Items that are not
     * WebThemeModel leave the cell showing whatever it held before.
     */
    public View bindGridItem(int group, int child, View converView) {
        Object obj = groups.get(group).items.get(child);
        if (obj instanceof WebThemeModel) {
            final ThemeBean detail = ((WebThemeModel) obj).getThemeVersion();
            GridItemHolder holder = (GridItemHolder) converView.getTag();
            holder.rating.setRating(detail.getStars());
            holder.title.setText(detail.getThemeName());
            holder.imageTag.setVisibility(View.GONE);
            // The update badge is visible only when UpdateInfoCollection reports an update for
            // this theme's ID.
            holder.updateTag.setVisibility(UpdateInfoCollection.getInstance().hasThemeUpdate(
                    detail.getID()) ? View.VISIBLE : View.GONE);
            // Pay type 0 shows the localized free label. Any other value clears the text, so a
            // recycled cell does not keep an earlier label.
            if (detail.getPayType() == 0) {
                holder.price.setText(context.getResources().getString(R.string.free));
            } else {
                holder.price.setText("");
            }
            ImageLoaderHelper.getInstance().displayImage(detail.getVersion().getIconUrl(),
                    holder.image);
            // A new listener replaces the old one on every bind, so a recycled cell opens the
            // theme it currently shows. It passes the online source and the current keyword.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.startThemeDetailWithSource(context, detail,
                            detail.getPayType(), 0,
                            ThemeSource.ONLINE, keyword);
                }
            });
        }
        return converView;
    }

    /**
     * Caches one cell's subviews and is stored as that cell's tag.
     */
    private static class GridItemHolder {
        ImageView image;
        ImageView imageTag;
        ImageView updateTag;
        TextView price;
        TextView title;
        RatingBar rating;
    }

    /**
     * Stored as the row's tag and holds the cell holders in column order.
     */
    private static class GridRowHolder {
        ArrayList<GridItemHolder> items = new ArrayList<GridItemHolder>();
    }

    private static class GroupHolder {
        public TextView title;
        public ImageView moreImage;
    }

    /**
     * Passed along when a cell opens theme details.
     */
    private String keyword;

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type comes from the group, so every row in a group uses the same layout. A null or
        // empty groups list yields type 0.
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        return groups.get(groupPosition).type;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        int type = getChildType(groupPosition, childPosition);
        if (convertView == null) {
            switch (type) {
                case 0:
                    GridRowHolder holder = new GridRowHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_grid_row, null);
                    // Weight 1 splits the row width equally between cells. Every cell except the
                    // last ends with itemMargin, the first also starts with startMargin, and the
                    // last ends with endMargin. With 3 columns, cells 0 and 1 end with itemMargin,
                    // cell 0 starts with startMargin and cell 2 ends with endMargin. With 1
                    // column, the single cell gets startMargin and endMargin.
                    for (int i = 0; i < columnCount; i++) {
                        View itemView = createGridItemView();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        if (i != columnCount - 1) {
                            params.setMarginEnd(itemMargin);
                        }
                        if (i == 0) {
                            params.setMarginStart(startMargin);
                        }
                        if (i == columnCount - 1) {
                            params.setMarginEnd(endMargin);
                        }
                        itemView.setLayoutParams(params);
                        GridItemHolder itemHolder = new GridItemHolder();
                        itemHolder.image = (ImageView) itemView.findViewById(R.id.grid_item_image);
                        itemHolder.imageTag = (ImageView) itemView.findViewById(R.id.grid_item_tag);
                        itemHolder.updateTag = (ImageView) itemView.findViewById(R.id.grid_item_updatetag);
                        itemHolder.price = (TextView) itemView.findViewById(R.id.grid_item_price);
                        itemHolder.title = (TextView) itemView.findViewById(R.id.grid_item_title);
                        itemHolder.rating = (RatingBar) itemView.findViewById(R.id.grid_item_star);
                        itemView.setTag(itemHolder);
                        ((LinearLayout) convertView).addView(itemView);
                        holder.items.add(itemHolder);
                    }
                    convertView.setTag(holder);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    GridRowHolder obj = (GridRowHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        if (type == 0) {
            // Row childPosition covers flat indices from childPosition*columnCount up to, but not
            // including, (childPosition+1)*columnCount, and i % columnCount selects the cell. With
            // 4 columns, row 2 and 10 items, i runs from 8 to 11. Items 8 and 9 fill cells 0 and
            // 1, and cells 2 and 3 are hidden.
            for (int i = childPosition * columnCount, len = (childPosition + 1) * columnCount; i < len; i++) {
                int itemIndex = (i % columnCount);
                View item = ((LinearLayout) convertView).getChildAt(itemIndex);
                if (i < groups.get(groupPosition).items.size()) {
                    item.setVisibility(View.VISIBLE);
                    bindGridItem(groupPosition, i, item);
                } else {
                    // INVISIBLE rather than GONE keeps the empty cells' space, so cells in a short
                    // last row stay as wide as cells in full rows.
                    item.setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null) {
            return 0;
        }
        if (groups.size() == 0) {
            return 0;
        }
        // Type 0 groups report rows and other types report one child per item. A null or empty
        // item list gives 0 either way.
        if (getChildType(groupPosition, 0) == 0) {
            if (groups.get(groupPosition).items == null) {
                return 0;
            }
            if (groups.get(groupPosition).items.size() == 0) {
                return 0;
            }
            // Float division before ceil keeps the partial last row. For example, 10 items in 4
            // columns gives 2.5, which rounds up to 3 rows, whereas integer division would give 2.
            return (int) Math.ceil((float) groups.get(groupPosition).items.size() / columnCount);
        } else {
            if (groups.get(groupPosition).items == null) {
                return 0;
            }
            if (groups.get(groupPosition).items.size() == 0) {
                return 0;
            }
            return groups.get(groupPosition).items.size();
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupType(int groupPosition) {
        if (groups == null || groups.size() == 0) {
            return 0;
        }
        return groups.get(groupPosition).type;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        int type = getGroupType(groupPosition);
        GroupItem item = groups.get(groupPosition);
        GroupHolder holder = null;
        // For type 0, a new header inflates group_title and caches its views in a GroupHolder tag,
        // and a reused header reads that holder back. Any other type leaves holder null and
        // returns convertView as passed.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.group_title, null);
                    holder = new GroupHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.group_title_text);
                    holder.moreImage = (ImageView) convertView.findViewById(R.id.list_grid_more_img);
                    holder.title.setText(item.title);
                    convertView.setTag(holder);
                    convertView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    holder = (GroupHolder) convertView.getTag();
                    convertView.setVisibility(View.VISIBLE);
                    holder.title.setText(item.title);
                    break;
                default:
                    break;
            }
        }

        // The holder is non-null only for type 0, which is why binding is guarded by the same
        // check. The listener is replaced on each call and starts MoreRecommendedActivity with no
        // extras, so every group's button opens the same screen.
        if (type == 0) {
            GroupItem groupItem = (GroupItem) getGroup(groupPosition);
            String title = groupItem.title;
            holder.title.setText(title);
            holder.moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, MoreRecommendedActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        // Group and child IDs are all 0, so they cannot be reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One section of the list. title is shown in the header, items is the flat list of entries
     * split into rows, and type picks the layout, where 0 is the grid.
     */
    public static class GroupItem {
        public String title;
        public List<Object> items;
        public int type;
    }
}
