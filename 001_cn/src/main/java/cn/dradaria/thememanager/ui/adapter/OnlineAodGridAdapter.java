package cn.dradaria.thememanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.ui.activity.AodDetailActivity;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

/**
 * Grid of AOD items with a column count fixed at construction. Only groups.get(0) is shown.
 */
public class OnlineAodGridAdapter extends CallbackAdapter {

  private ArrayList<GridExpandableAdapter.GroupItem> groups;
  private int itemSpacing = 0;
  private int itemWidth = 0;
  private int columns;
  /**
   * Ids checked by isAodInList. Null or empty matches nothing.
   */
  public ArrayList<Integer> aodIds;
  /**
   * -1 marks no selection and matches no item, as long as no AOD id is -1.
   */
  public int selectedAodId = -1;
  public String rmbSymbol;
  private Context context;
  private DisplayImageOptions displayOptions;
  private Drawable placeholder;

  public OnlineAodGridAdapter(Context context, int columnNumber) {
    this.context = context;
    columns = columnNumber;
    rmbSymbol = this.context.getResources().getString(R.string.rmb_symbol);
    itemSpacing = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_5_dp);
    itemWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
    // This one Drawable instance is passed to the image options and compared in bindAodItem to
    // spot a slot still showing the placeholder.
    placeholder = context.getResources().getDrawable(R.drawable.bg_image_default);
    displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
	.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new RoundedBitmapDisplayer(context.getResources()
		.getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
	.imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(placeholder)
	.showImageOnFail(placeholder).showImageOnLoading(placeholder).build();
  }

  private static class AodItemHolder {
    ImageView iconView;
    TextView priceView;
    TextView originPriceView;
    TextView titleView;
    TextView tagView;
  }

  private static class AodRowHolder {
    ArrayList<AodItemHolder> holders;

    AodRowHolder() {
      holders = new ArrayList<AodItemHolder>();
    }
  }

  private boolean isAodInList(AodBean bean) {
    if (aodIds == null) {
      return false;
    }
    if (aodIds.size() < 1) {
      return false;
    }
    return aodIds.contains(bean.getAodId());
  }

  private boolean isSelectedAod(AodBean bean) {
    return bean.getAodId() == selectedAodId;
  }

  public void setSelectedAodId(int aodId) {
    selectedAodId = aodId;
    notifyDataSetChanged();
  }

  public void bindAodItem(int groupIndex, final int index, AodItemHolder holder) {

    final Object data = groups.get(groupIndex).items.get(index);
    // Entries that are not AodBean return without touching the holder, so the slot keeps its
    // previous content.
    if (!(data instanceof AodBean)) {
      return;
    }
    final AodBean bean = (AodBean) data;
    dispatchEvent(bean);
    String title = "";
    // A null or empty name shows as an empty title.
    if (bean.getAodName() != null && !TextUtils.isEmpty(bean.getAodName())) {
      title = bean.getAodName();
    }
    holder.titleView.setText(title);
    if (isSpecialAod(bean)) {
      holder.tagView.setVisibility(View.VISIBLE);
    } else {
      holder.tagView.setVisibility(View.GONE);
    }

    ItemViewBinder.bindPrice(holder.priceView, holder.originPriceView, bean);
    // Runs after bindPrice on the same two views.
    ItemViewBinder.bindStatus(holder.priceView, holder.originPriceView, isSelectedAod(bean),
	    isAodInList(bean), false);

    Drawable drawable = holder.iconView.getDrawable();
    String iconUrl = bean.getAodVersion().getIconUrl();
    String before = (String) holder.iconView.getTag();
    // Reload when the URL changed or only the placeholder is shown
    if (TextUtils.isEmpty(before) || !before.equals(iconUrl) || drawable == null
	    || drawable.equals(placeholder)) {
      ImageLoaderHelper.getInstance().displayImage(iconUrl, new ImageViewAware(holder.iconView),
	      displayOptions);
    }
    // The tag is set before the load finishes, so a failed or pending load is caught by the
    // placeholder check above, not by the tag.
    holder.iconView.setTag(iconUrl);

    holder.iconView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
	if (CommonUtil.isFastDoubleClick()) {
	  return;
	}
	BigDataReporter.reportResClick(bean.putResSetInfoAndResInfo2Map());
	// context must be an Activity, or this cast throws.
	AodDetailActivity.start((Activity) context, ThemeDataTypes.ThemeSource.ONLINE, bean);
      }
    });
  }

  public void setGroups(ArrayList<GridExpandableAdapter.GroupItem> groupItems) {
    groups = groupItems;
    notifyDataSetChanged();
  }

  public boolean isSpecialAod(AodBean aodBean) {
    if (aodBean == null) {
      return false;
    }
    // Only AOD type 2 gets the tag. A null bean gets none.
    if (aodBean.getAodVersion().getAodType() == 2) {
      return true;
    }
    return false;
  }

  public void setAodIds(ArrayList<Integer> updateIds) {
    aodIds = updateIds;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    if (groups == null || groups.isEmpty() || groups.get(0) == null
	|| groups.get(0).items == null) {
      return 0;
    }
    if (groups.get(0).items.size() == 0) {
      return 0;
    }
    // 7 items in 3 columns give ceil(7/3) = 3 rows. columns must be greater than zero.
    return (int) Math.ceil(groups.get(0).items.size() / (float) columns);
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public int getItemViewType(int position) {
    return 1;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      AodRowHolder rowHolder = new AodRowHolder();
      view = LayoutInflater.from(context).inflate(R.layout.list_grid_row, null);
      // columns never changes after construction, so recycled rows always have the right number of
      // children.
      for (int i = 0; i < columns; i++) {
	View v = LayoutInflater.from(context).inflate(R.layout.list_grid_item_aod, null);
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	// The last column has no end margin and sits flush with the row end.
	if (i != columns - 1) {
	  lp.setMarginEnd(itemSpacing);
	}
	v.setLayoutParams(lp);
	AodItemHolder holder = new AodItemHolder();
	holder.iconView = (ImageView) v.findViewById(R.id.grid_item_image);
	holder.priceView = (TextView) v.findViewById(R.id.grid_item_price);
	holder.originPriceView = (TextView) v.findViewById(R.id.grid_item_origin_price);
	holder.titleView = (TextView) v.findViewById(R.id.grid_item_title);
	holder.tagView = (TextView) v.findViewById(R.id.aod_item_tag);
	v.setTag(holder);
	((LinearLayout) view).addView(v);
	rowHolder.holders.add(holder);
      }
      view.setTag(rowHolder);
    }
    int startIndex = position * columns;
    int endIndex = startIndex + columns;
    for (int m = startIndex; m < endIndex; ++m) {
      int itemIndex = m % columns;
      LinearLayout layout = (LinearLayout) view;
      View childView = layout.getChildAt(itemIndex);
      if (m < groups.get(0).items.size()) {
	childView.setVisibility(View.VISIBLE);
	bindAodItem(0, m, (AodItemHolder) childView.getTag());
      } else {
	// INVISIBLE keeps the empty slots' widths, so the filled columns stay aligned.
	childView.setVisibility(View.INVISIBLE);
      }
    }
    return view;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

}
