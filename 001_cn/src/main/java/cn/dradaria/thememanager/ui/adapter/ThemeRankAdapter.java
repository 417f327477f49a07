/*
 * Lays out the items of the first theme group as a ranked grid: getCount splits them into rows of
 * columns cells, and getView fills each row from a holder cached on the view. Cells in the first
 * row get first, second and third place badges. Each bound entry shows stars, title, price and a
 * using, downloaded or update status, loads its icon through ImageLoaderHelper, opens the detail
 * screen on tap, and records rank and variety impressions in a StatCache that release uploads. A
 * three-slot header layout with its own binding also exists. setThemeList, setDownloadedIds and
 * setSelectedId each store their value and call notifyDataSetChanged.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.data.WebThemeModel;
import cn.dradaria.thememanager.ui.view.NubiaStars;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.StatCache;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThemeRankAdapter extends CallbackAdapter {
    /**
     * Theme IDs that get the downloaded tag; null or empty means no theme is marked.
     */
    private ArrayList<Integer> downloadedIds;
    /**
     * Starts at -1, so no theme is marked as in use until setSelectedId supplies a real ID.
     */
    private int selectedId;
    private Context context;
    private String priceSymbol;
    /**
     * Only the group at index 0 is ever read, and only its WebThemeModel entries are bound.
     */
    private ArrayList<GridExpandableAdapter.GroupItem> themeList;
    /**
     * Cells per grid row: the divisor in getCount and the stride in the cell index math, so it
     * must be above 0.
     */
    private int columns;
    private DisplayImageOptions imageOptions;
    /**
     * 1 tags statistics as "popular_rank" and any other value as "new_rank"; it is also passed on
     * to the detail screen.
     */
    private int listType;
    private int itemSpacing = 0;
    private int itemWidth = 0;
    /**
     * Collects impression records during binding until release uploads them.
     */
    private StatCache statistics;

    public ThemeRankAdapter(Context context, int columns, int listType) {
        this.selectedId = -1;
        this.statistics = null;
        this.context = context;
        this.columns = columns;
        this.listType = listType;
        this.priceSymbol = this.context.getResources().getString(R.string.rmb_symbol);
        this.statistics = new StatCache();
        this.itemSpacing = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
        this.itemWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
        // Grid icons are cached in memory and on disk, decoded as RGB_565, scaled exactly, drawn
        // with rounded corners, and show the default background while loading, on failure or for
        // an empty URL.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius))).imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(R.drawable.bg_image_default).showImageOnFail(R.drawable.bg_image_default).showImageOnLoading(R.drawable.bg_image_default).build();
    }

    @Override
    public int getCount() {
        // A non-null list must hold at least one group, since index 0 is read without a size
        // check.
        if ((this.themeList == null) || (this.themeList.get(0) == null)
                || (this.themeList.get(0).items == null)) {
            return 0;
        }
        if (this.themeList.get(0).items.size() == 0) {
            return 0;
        }
        // Rows round up so a partial last row still appears, e.g. 7 items in 3 columns: ceil(7 /
        // 3f) = ceil(2.33) = 3 rows.
        return (int) Math.ceil((float) this.themeList.get(0).items.size() / columns);
    }

    @Override
    public Object getItem(int position) {
        // A row covers several entries, so no single item is returned and binding reads themeList
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        final int position = pos;
        int type = getItemViewType(position);

        // The list view only passes back a recycled view of the same type, so only a new view
        // needs inflating and a reused one already has the matching holder in its tag.
        if (convertView == null) {
            switch (type) {
                case 0: {

                    RankHeaderHolder headerHolder = new RankHeaderHolder();
                    View header = LayoutInflater.from(context).inflate(
                            R.layout.header_ranklist, null);
                    initRankViews(header, headerHolder);
                    header.setTag(headerHolder);
                    convertView = header;
                    break;
                }
                case 1: {
                    GridRowHolder rowHolder = new GridRowHolder();
                    View rowView = LayoutInflater.from(context).inflate(R.layout.list_grid_row,
                            null);
                    // Each cell has the fixed width itemWidth and, except for the last, a trailing
                    // itemSpacing gap, so a 3-column row spans 3 widths plus 2 gaps.
                    for (int i = 0; i < columns; i++) {
                        View gridItem = newGridItemView();
                        LinearLayout.LayoutParams gridItemParams = new LinearLayout.LayoutParams(
                                itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (i != columns - 1) {
                            gridItemParams.setMarginEnd(itemSpacing);
                        }
                        gridItem.setLayoutParams(gridItemParams);

                        // Caching the child views in a holder lets later binds skip the
                        // findViewById lookups.
                        GridItemHolder itemHolder = new GridItemHolder();
                        itemHolder.imageView = (ImageView) gridItem.findViewById(R.id.grid_item_image);
                        itemHolder.rankTag = (ImageView) gridItem.findViewById(R.id.iv_rank_tag);
                        itemHolder.tagView = (ImageView) gridItem.findViewById(R.id.grid_item_tag);
                        itemHolder.updateTagView = (ImageView) gridItem.findViewById(R.id.grid_item_updatetag);
                        itemHolder.priceView = (TextView) gridItem.findViewById(R.id.grid_item_price);
                        itemHolder.originPriceView = (TextView) gridItem.findViewById(R.id.grid_item_origin_price);
                        itemHolder.titleView = (TextView) gridItem.findViewById(R.id.grid_item_title);
                        itemHolder.starsView = (NubiaStars) gridItem.findViewById(R.id.grid_item_star);

                        gridItem.setTag(itemHolder);
                        ((LinearLayout) rowView).addView(gridItem);

                        // Holders are added in the same order as the cells, so child k of the row
                        // matches items entry k.
                        rowHolder.items.add(itemHolder);
                    }
                    rowView.setTag(rowHolder);
                    convertView = rowView;
                    break;
                }
            }
        }

        // Binding runs on every call, new or reused, because a reused view still shows its
        // previous row.
        switch (type) {
            case 0: {
                RankHeaderHolder headerHolder = (RankHeaderHolder) convertView.getTag();
                // Binds one header slot per available entry, up to three; with 2 entries only
                // slots 0 and 1 are filled.
                if(this.themeList.get(0).items.size()<3){
                    for (int i = 0; i < this.themeList.get(0).items.size(); i++) {
                        bindRankItem(headerHolder, i);
                    }                    
                }else{
                    for (int i = 0; i < 3; i++) {
                        bindRankItem(headerHolder, i);
                    }
                }

                break;
            }
            case 1: {
                // Row position covers entries start to end - 1, e.g. 3 columns and position 2 give
                // indices 6, 7 and 8, and index % columns maps them to cells 0, 1 and 2.
                int start = position * columns;
                int end = (position + 1) * columns;
                for (int index = start; index < end; index++) {
                    int next = index % columns;
                    View itemView = ((LinearLayout) convertView).getChildAt(next);
                    // Indices past the last entry become INVISIBLE rather than GONE, so they keep
                    // their width and the cells of a short last row stay in their columns; with 7
                    // entries, index 6 shows and 7 and 8 are hidden.
                    if (index < this.themeList.get(0).items.size()) {
                        itemView.setVisibility(View.VISIBLE);
                        GridItemHolder holder = (GridItemHolder) itemView.getTag();

                        // Rows after the first hide the badge explicitly, because the cell may be
                        // reused from the first row and still show one.
                        if(position == 0){
                            holder.rankTag.setVisibility(View.VISIBLE);
                            if(index == 0){
                                holder.rankTag.setImageResource(R.drawable.bg_rank_first);
                            }else if(index == 1){
                                holder.rankTag.setImageResource(R.drawable.bg_rank_second);
                            }else if(index == 2){
                                holder.rankTag.setImageResource(R.drawable.bg_rank_third);
                            }
                        }else{
                            holder.rankTag.setVisibility(View.GONE);
                        }
                        
                        // The flat entry index goes into the column argument; group 0 is always
                        // the row argument.
                        bindGridItem(0, index, holder);
                    } else {
                        itemView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
        }

        return convertView;
    }

    /**
     * Fills the three header slots from the rank1, rank2 and rank3 view IDs plus the blurred
     * background shared by the header.
     */
    private void initRankViews(View header, RankHeaderHolder rankHeaderHolder) {
        rankHeaderHolder.blurView = (ImageView) header.findViewById(R.id.rank1_bg_blur);
        
        rankHeaderHolder.rankItems[0].imageView = (ImageView) header.findViewById(R.id.rank1_img);
        rankHeaderHolder.rankItems[0].titleView = (TextView) header.findViewById(R.id.rank1_title_txt);
        rankHeaderHolder.rankItems[0].priceView = (TextView) header.findViewById(R.id.rank1_price_txt);
        rankHeaderHolder.rankItems[0].originPriceView = (TextView) header.findViewById(R.id.rank1_origin_price_txt);
        rankHeaderHolder.rankItems[0].tagView = (ImageView) header.findViewById(R.id.rank_tag_rank1);
        rankHeaderHolder.rankItems[0].itemLayout = (RelativeLayout)header.findViewById(R.id.rank1_rlay);
        
        rankHeaderHolder.rankItems[1].imageView = (ImageView) header.findViewById(R.id.rank2_img);
        rankHeaderHolder.rankItems[1].titleView = (TextView) header.findViewById(R.id.rank2_title_txt);
        rankHeaderHolder.rankItems[1].priceView = (TextView) header.findViewById(R.id.rank2_price_txt);
        rankHeaderHolder.rankItems[1].originPriceView = (TextView) header.findViewById(R.id.rank2_origin_price_txt);
        rankHeaderHolder.rankItems[1].tagView = (ImageView) header.findViewById(R.id.rank_tag_rank2);
        rankHeaderHolder.rankItems[1].itemLayout = (RelativeLayout)header.findViewById(R.id.rank2_rlay);
        
        rankHeaderHolder.rankItems[2].imageView = (ImageView) header.findViewById(R.id.rank3_img);
        rankHeaderHolder.rankItems[2].titleView = (TextView) header.findViewById(R.id.rank3_title_txt);
        rankHeaderHolder.rankItems[2].priceView = (TextView) header.findViewById(R.id.rank3_price_txt);
        rankHeaderHolder.rankItems[2].originPriceView = (TextView) header.findViewById(R.id.rank3_origin_price_txt);
        rankHeaderHolder.rankItems[2].tagView = (ImageView) header.findViewById(R.id.rank_tag_rank3);
        rankHeaderHolder.rankItems[2].itemLayout = (RelativeLayout)header.findViewById(R.id.rank3_rlay);
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches return 1, so every position gets the grid-row layout.
        if (position == 0) {
            return 1;
        } else {
            return 1;
        }
    }

    /**
     * Two types make the list view keep separate recycle pools, so a header view and a grid row
     * are never handed back for each other.
     */
    @Override
    public int getViewTypeCount() {    
        return 2;
    }
    

    private static class GridRowHolder {
        ArrayList<GridItemHolder> items = new ArrayList<GridItemHolder>();

    }

    private static class GridItemHolder {
        ImageView tagView;
        ImageView updateTagView;
        ImageView imageView;
        ImageView rankTag;
        TextView priceView;
        TextView originPriceView;
        TextView titleView;
        NubiaStars starsView;
    }

    /**
     * The slot count is fixed at three; bindRankItem indexes it with positions 0 to 2.
     */
    private static class RankHeaderHolder {
        public RankItemHolder rankItems[] = {
                new RankItemHolder(),
                new RankItemHolder(),
                new RankItemHolder()
        };

        public ImageView blurView;
    }

    private static class RankItemHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView priceView;
        public TextView originPriceView;
        public ImageView tagView;
        public RelativeLayout itemLayout;
    }

    public View newGridItemView() {
        View v = null;
        LayoutInflater inflate = LayoutInflater.from(context);
        v = inflate.inflate(R.layout.list_grid_item, null);
        return v;
    }

    /**
     * True only when payType is 1; both price binders show the free label when this is false and a
     * numeric price when it is true.
     */
    private boolean isFree(int payType) {
        return 1 == payType;
    }

    /**
     * Picks one of three looks: free label; sale price bold in the new-price color with the
     * original struck through beside it; or the original price alone. For payPrice "10" and
     * salePrice "8", 8 < 10 gives the sale look with both values passed through formatDecimal;
     * salePrice "10" or empty shows only the original. When payType is 1 the pay price must parse
     * as a float, and a non-empty sale price must too.
     */
    private void bindGridPrice(GridItemHolder holder, ThemeBean info) {
        String originalPrice;
        String salePrice;
        int textColor;
        if (!isFree(info.getPayType())) {
            holder.priceView.setText(R.string.free);
            textColor = this.context.getResources().getColor(R.color.theme_grid_price_color);
            holder.priceView.setTextColor(textColor);
            // Bold, color and visibility are reset in every branch because the views are reused
            // and may still carry the sale look.
            holder.priceView.getPaint().setFakeBoldText(false);
            holder.originPriceView.setVisibility(View.GONE);
        } else {
            salePrice = info.getSalePrice();
            float originalPriceValue = Float.parseFloat(info.getPayPrice());
            originalPrice = CommonUtil.formatDecimal(originalPriceValue);
            if (!TextUtils.isEmpty(salePrice)) {
                float salePriceValue = Float.parseFloat(salePrice);
                if (salePriceValue < originalPriceValue) {
                    salePrice = CommonUtil.formatDecimal(salePriceValue);
                    holder.priceView.setText(this.priceSymbol + salePrice);
                    holder.priceView.getPaint().setFakeBoldText(true);
                    textColor = this.context.getResources().getColor(R.color.theme_grid_new_price_color);
                    holder.priceView.setTextColor(textColor);
                    holder.originPriceView.setText(this.priceSymbol + originalPrice);
                    holder.originPriceView.setVisibility(View.VISIBLE);
                    holder.originPriceView.getPaint().setFakeBoldText(false);
                    // setFlags replaces all paint flags, so anti-aliasing is set together with the
                    // strike-through.
                    holder.originPriceView.getPaint().setFlags(
                            Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    textColor = this.context.getResources().getColor(R.color.theme_grid_price_color);
                    holder.originPriceView.setTextColor(textColor);
                } else {
                    holder.originPriceView.setVisibility(View.GONE);
                    holder.priceView.setText(this.priceSymbol + originalPrice);
                    holder.priceView.getPaint().setFakeBoldText(false);
                    textColor = this.context.getResources().getColor(R.color.theme_grid_price_color);
                    holder.priceView.setTextColor(textColor);
                }
            } else {
                holder.originPriceView.setVisibility(View.GONE);
                holder.priceView.setText(this.priceSymbol + originalPrice);
                holder.priceView.getPaint().setFakeBoldText(false);
                textColor = this.context.getResources().getColor(R.color.theme_grid_price_color);
                holder.priceView.setTextColor(textColor);
            }
        }
    }

    /**
     * Same three-way price logic as bindGridPrice, applied to a header slot's views.
     */
    private void bindRankPrice(RankItemHolder holder, ThemeBean info) {
        String originalPrice;
        String salePrice;
        int textColor;
        if (!isFree(info.getPayType())) {
            holder.priceView.setText(R.string.free);
            textColor = this.context.getResources().getColor(R.color.theme_grid_price_color);
            holder.priceView.setTextColor(textColor);
            holder.priceView.getPaint().setFakeBoldText(false);
            holder.originPriceView.setVisibility(View.GONE);
        } else {
            salePrice = info.getSalePrice();
            float originalPriceValue = Float.parseFloat(info.getPayPrice());
            originalPrice = CommonUtil.formatDecimal(originalPriceValue);
            if (!TextUtils.isEmpty(salePrice)) {
                float salePriceValue = Float.parseFloat(salePrice);
                if (salePriceValue < originalPriceValue) {
                    salePrice = CommonUtil.formatDecimal(salePriceValue);
                    holder.priceView.setText(this.priceSymbol + salePrice);
                    holder.priceView.getPaint().setFakeBoldText(true);
                    textColor = this.context.getResources().getColor(R.color.theme_grid_new_price_color);
                    holder.priceView.setTextColor(textColor);
                    holder.originPriceView.setText(this.priceSymbol + originalPrice);
                    
                    holder.originPriceView.setVisibility(View.VISIBLE);
                    holder.originPriceView.getPaint().setFakeBoldText(false);
                    holder.originPriceView.getPaint().setFlags(
                            Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    textColor = this.context.getResources().getColor(R.color.theme_grid_price_color);
                    holder.originPriceView.setTextColor(textColor);
                } else {
                    holder.originPriceView.setVisibility(View.GONE);
                    holder.priceView.setText(this.priceSymbol + originalPrice);
                    holder.priceView.getPaint().setFakeBoldText(false);
                    textColor = this.context.getResources().getColor(R.color.theme_grid_price_color);
                    holder.priceView.setTextColor(textColor);
                }
            } else {
                holder.originPriceView.setVisibility(View.GONE);
                holder.priceView.setText(this.priceSymbol + originalPrice);
                holder.priceView.getPaint().setFakeBoldText(false);
                textColor = this.context.getResources().getColor(R.color.theme_grid_price_color);
                holder.priceView.setTextColor(textColor);
            }
        }
    }

    /**
     * Binds header slot position from entry position of group 0; an entry that is not a
     * WebThemeModel leaves the slot as it was.
     */
    private void bindRankItem(RankHeaderHolder holder, int position) {
        Object item = this.themeList.get(0).items.get(position);
        if (item instanceof WebThemeModel) {
            WebThemeModel model = (WebThemeModel) item;
            final ThemeBean themeDetailInfo = model.getThemeVersion();
            dispatchEvent(themeDetailInfo);
            holder.rankItems[position].itemLayout.setVisibility(View.VISIBLE);
           if((themeDetailInfo.getThemeName()!=null)&&(!TextUtils.isEmpty(themeDetailInfo.getThemeName()))){
                holder.rankItems[position].titleView.setText(themeDetailInfo.getThemeName());
            }else{
                holder.rankItems[position].titleView.setText("");
            }

            if (isDownloaded(model)) {
                holder.rankItems[position].tagView.setVisibility(View.VISIBLE);
                holder.rankItems[position].tagView.setImageResource(R.drawable.tag_downloaded);
            } else {
                holder.rankItems[position].tagView.setVisibility(View.GONE);
            }

            // Checked after the downloaded tag, so a theme that is both downloaded and in use
            // shows the using tag.
            if (isUsing(model)) {
                holder.rankItems[position].tagView.setVisibility(View.VISIBLE);
                holder.rankItems[position].tagView.setImageResource(R.drawable.tag_using);
            }

            bindRankPrice(holder.rankItems[position], themeDetailInfo);

            String iconUrl = themeDetailInfo.getVersion().getIconUrl();
            // The tag holds the URL last bound to this image; a rank impression with rank position
            // + 1 is saved only when the URL differs, so rebinding the same slot adds no duplicate
            // record.
            String tagUrl = (String) holder.rankItems[position].imageView.getTag();
            // The listener switches the image to FIT_XY once loaded and reveals the blur
            // background for slot 0.
            ImageLoaderHelper.getInstance().displayImage(iconUrl, holder.rankItems[position].imageView, new RankImageListener(holder, position));
            if ((TextUtils.isEmpty(tagUrl) || (!tagUrl.equals(iconUrl)))) {
                if (this.statistics != null) {
                    String listTypeTag = listType == 1 ? "popular_rank" : "new_rank";
                    this.statistics.saveRankData(themeDetailInfo.getID(), position + 1, "rank_theme", listTypeTag, System.currentTimeMillis());
                }
            }

            holder.rankItems[position].imageView.setTag(iconUrl);

            // A new listener replaces the old one on each bind, capturing this entry's theme and
            // rank position + 1 for the detail screen.
            holder.rankItems[position].imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Returns early when CommonUtil reports a fast double click, so one tap does
                    // not open two detail screens.
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    ThemeLog.error("ThemeListAdapter", "getHeaderViewItem   pos: " +position);
                    CommonUtil.startThemeDetail(context, themeDetailInfo.getPayType(), 0, ThemeDataTypes.ThemeSource.ONLINE,
                            themeDetailInfo, listType, position + 1);
                     BigDataReporter.reportResClick(themeDetailInfo.putResSetInfoAndResInfo2Map()); 
                }
            });
        }
    }

    /**
     * row selects the group and column is the flat index into its items; getView always passes
     * group 0 and the entry index.
     */
    private void bindGridItem(int row, int column, GridItemHolder holder) {
        Object item = this.themeList.get(row).items.get(column);
        if (item instanceof WebThemeModel) {
            WebThemeModel model = (WebThemeModel) item;
            final ThemeBean themeDetailInfo = model.getThemeVersion();
            dispatchEvent(themeDetailInfo);
            // 星级显示
            holder.starsView.setRating(themeDetailInfo.getStars());
            if((themeDetailInfo.getThemeName()!=null)&&(!TextUtils.isEmpty(themeDetailInfo.getThemeName()))){
                holder.titleView.setText(themeDetailInfo.getThemeName()); // 主题名称
            }else{
                holder.titleView.setText("");
            }

            bindGridPrice(holder, themeDetailInfo); // 价格显示

            // 显示状态
            ItemViewBinder.bindStatus(holder.priceView, holder.originPriceView,
                    isUsing(model), isDownloaded(model),
                    UpdateInfoCollection.getInstance().hasThemeUpdate(themeDetailInfo.getID()));

            // The previous URL is read from the tag before it is overwritten, so statistics fire
            // only when this cell shows a different icon than before.
            String iconUrl = themeDetailInfo.getVersion().getIconUrl();
            String tagUrl = (String) holder.imageView.getTag();
            ImageLoaderHelper.getInstance().displayImage(iconUrl, new ImageViewAware(holder.imageView), imageOptions);

            if ((TextUtils.isEmpty(tagUrl) || (!tagUrl.equals(iconUrl)))
                    && (this.statistics != null)) {
                // Rank data is kept for the first 50 entries only: index 49 records rank 50, while
                // index 50 records only variety data.
                if (column < 50) {
                    String listTypeTag = listType == 1 ? "popular_rank" : "new_rank";
                    this.statistics.saveRankData(themeDetailInfo.getID(), column + 1, "rank_theme", listTypeTag, System.currentTimeMillis());
                }
                this.statistics.saveVarietyData(themeDetailInfo.getID(),
                        themeDetailInfo.getThemeName(),
                        "Theme", System.currentTimeMillis());
            }

            // Storing the URL after the comparison marks this icon as counted for later binds of
            // the same cell.
            holder.imageView.setTag(iconUrl);
            // Replaced on every bind, so a reused cell opens the entry it now shows, with rank
            // column + 1.
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 点击跳转主题详情 统计
                    if (CommonUtil.isFastDoubleClick()) {
                        return;
                    }
                    CommonUtil.startThemeDetail(context, themeDetailInfo.getPayType(), 0, ThemeDataTypes.ThemeSource.ONLINE,
                            themeDetailInfo, listType, column + 1);
                    BigDataReporter.reportResClick(themeDetailInfo.putResSetInfoAndResInfo2Map());
                }
            });
        }
    }

    private boolean isDownloaded(WebThemeModel model) {
        // Null or empty means nothing is downloaded, so every tag check returns false.
        if((this.downloadedIds == null)||(this.downloadedIds.size()<1)){
            return false;
        }
        return this.downloadedIds.contains(model.getThemeVersion().getID());
    }

    public void setDownloadedIds(ArrayList<Integer> downloadedIds) {
        this.downloadedIds = downloadedIds;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself; only its first group is displayed.
     */
    public void setThemeList(ArrayList<GridExpandableAdapter.GroupItem> aodGroups) {
        this.themeList = aodGroups;
        notifyDataSetChanged();
    }

    /**
     * Sends both kinds of collected impressions, variety first and then rank; does nothing if no
     * StatCache exists.
     */
    public void release() {
        if (this.statistics != null) {
            this.statistics.uploadVariety();
            this.statistics.uploadRank();
        }
    }

    public void setSelectedId(int selectedId){
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    private boolean isUsing(WebThemeModel model) {
        // With the initial selectedId of -1, no theme matches unless its ID is -1.
        return model.getThemeVersion().getID() == this.selectedId;
    }

    /**
     * Holds the header holder weakly so a pending image load does not keep it alive; position
     * picks which of the three slots to adjust.
     */
    private static class RankImageListener implements ImageLoadingListener {
        private int position;
        private WeakReference<RankHeaderHolder> holderRef;

        public RankImageListener(RankHeaderHolder holder, int i) {
            this.position = i;
            this.holderRef = new WeakReference<ThemeRankAdapter.RankHeaderHolder>(holder);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            // If the holder has been collected the load finishes without touching any view.
            if (holderRef.get() == null) {
                return;
            }
            holderRef.get().rankItems[position].imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Only slot 0 reveals the blur background once its image arrives.
            if (position == 0) {
                holderRef.get().blurView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    }

}
