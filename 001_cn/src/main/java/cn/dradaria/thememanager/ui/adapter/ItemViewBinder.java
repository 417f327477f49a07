/*
 * Static helpers that fill grid items for font and theme listings. bindGridItemViews looks up an
 * item layout's child views into a FontMainAdapter.FontHolder, and loadIcon loads the item's icon
 * through the shared image loader. bindPrice and bindStatus both write the same price and count
 * TextViews. When both run, bindStatus replaces the price display wherever it finds a state, and
 * leaves the views alone when the item is neither used nor downloaded.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ItemViewBinder {

  /**
   * Every view is searched for only under baseView, so an id that is absent from the inflated
   * layout leaves that holder field null.
   */
  public static FontMainAdapter.FontHolder bindGridItemViews(View baseView) {
    FontMainAdapter.FontHolder fontHolderItem = new FontMainAdapter.FontHolder();
    fontHolderItem.root = baseView.findViewById(R.id.grid_item_layout);
    fontHolderItem.coverImage = baseView.findViewById(R.id.iv_rank_tag);
    fontHolderItem.iconImage = baseView.findViewById(R.id.grid_item_image);
    fontHolderItem.backgroundImage = baseView.findViewById(R.id.thumnail_image_bg);
    fontHolderItem.badgeImage = baseView.findViewById(R.id.grid_item_tag);
    fontHolderItem.tagImage = baseView.findViewById(R.id.grid_item_updatetag);
    fontHolderItem.priceText = baseView.findViewById(R.id.grid_item_price);
    fontHolderItem.countText = baseView.findViewById(R.id.grid_item_origin_price);
    fontHolderItem.nameText = baseView.findViewById(R.id.grid_item_title);
    return fontHolderItem;
  }

  /**
   * Uses the big icon URL and falls back to the normal one when it is empty. The ImageView's tag
   * holds the last URL requested for that view, so a recycled view that already shows this URL is
   * not reloaded. A reload starts when the tag is empty or different, when the view has no
   * drawable, or when it still shows the placeholder.
   */
  public static void loadIcon(ImageView imageView, FontInfo fontInfo, Drawable defaultDrawable) {
    String icon = fontInfo.getVersion().getmIconUrlBig();
    if (TextUtils.isEmpty(icon)) {
      icon = fontInfo.getVersion().getIconUrl();
    }
    Drawable old = imageView.getDrawable();
    String imgtag = (String) imageView.getTag();
    if (TextUtils.isEmpty(imgtag) || !imgtag.equals(icon) || old == null
        || old.equals(defaultDrawable)) {
      // Showing the placeholder first keeps a recycled view from showing the previous item's image
      // while the new load runs.
      imageView.setImageDrawable(defaultDrawable);
      ImageLoaderHelper.getInstance().displayImage(icon, new ImageViewAware(imageView));
    }
    // Set even when no load was started, so the next call compares against this URL.
    imageView.setTag(icon);
  }

  /**
   * Only ThemeBean and FontInfo carry prices. Any other model, AodBean included, keeps
   * payType 0 and is shown as free.
   */
  public static void bindPrice(TextView priceText, TextView countText, Object model) {
    int payType = 0;
    String salePrice = "0";
    String payPrice = salePrice;
    String RMB_STR = ThemeApplication.getAppResources().getString(R.string.rmb_symbol);
    if (model instanceof ThemeBean) {
      ThemeBean info = (ThemeBean) model;
      payType = info.getPayType();
      salePrice = info.getSalePrice();
      payPrice = info.getPayPrice();
    } else if (model instanceof FontInfo) {
      FontInfo info = (FontInfo) model;
      payType = info.getPayType();
      salePrice = info.getSalePrice();
      payPrice = info.getPayPrice();
    } else if (model instanceof  AodBean) {
      // aod中没有定价？
    }
    // Only payType 1 counts as paid; every other value shows the free label and hides the count
    // text.
    if (!isPaid(payType)) {
      priceText.setText(R.string.free);
      priceText.setTextColor(ThemeApplication.getAppResources().getColor(R.color.color_text_second_primary));
      priceText.getPaint().setFakeBoldText(false);

      countText.setVisibility(View.GONE);
    } else {
      // In the paid branch payPrice is the regular price and salePrice the optional discounted
      // one. With payPrice "12" and salePrice "8", 8 < 12, so priceText shows the currency symbol
      // and 8 in bold highlight, and countText shows 12 struck through. With salePrice "12", "15"
      // or empty, only the regular price is shown and countText is hidden.
      float costPrice = Float.parseFloat(payPrice);
      String text = CommonUtil.formatDecimal(costPrice);
      if (!TextUtils.isEmpty(salePrice)) {
        float salePricef = Float.parseFloat(salePrice);
        if (salePricef < costPrice) {
          String salePriceStr = CommonUtil.formatDecimal(salePricef);
          priceText.setText(RMB_STR + salePriceStr);
          priceText.getPaint().setFakeBoldText(true);
          priceText.setTextColor(ThemeApplication.getAppResources().getColor(R.color.color_text_highlight));

          countText.setText(RMB_STR + text);
          countText.setVisibility(View.VISIBLE);
          countText.getPaint().setFakeBoldText(false);
          // setFlags replaces every paint flag, leaving this paint with only anti-aliasing and
          // strike-through.
          countText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
          countText.setTextColor(ThemeApplication.getAppResources().getColor(R.color.theme_grid_price_color));
        } else {
          countText.setVisibility(View.GONE);
          priceText.setText(RMB_STR + text);
          priceText.getPaint().setFakeBoldText(false);
          priceText.setTextColor(ThemeApplication.getAppResources().getColor(R.color.color_text_second_primary));
        }
      } else {
        countText.setVisibility(View.GONE);
        priceText.setText(RMB_STR + text);
        priceText.getPaint().setFakeBoldText(false);
        priceText.setTextColor(ThemeApplication.getAppResources().getColor(R.color.color_text_second_primary));
      }
    }
  }

  /**
   * Replaces the price pair with a state label. Used takes precedence over downloaded, and
   * hasupdate only picks the "and has update" variant of whichever state applies, so hasupdate
   * alone has no effect. When neither flag is set stateText stays null and the views keep what
   * bindPrice put there.
   */
  public static void bindStatus(TextView priceText, TextView countText, boolean isused, boolean isdownload, boolean hasupdate) {
    String stateText = null;
    if (isused) {
      // 已启用
      stateText = ThemeApplication.getAppResources().getString(R.string.status_using);
      if (hasupdate) {
        // 已启用有更新
        stateText = ThemeApplication.getAppResources().getString(R.string.status_using_and_has_update);
      }
    } else if (isdownload) {
      // 已下载
      stateText = ThemeApplication.getAppResources().getString(R.string.status_downloaded);
      if (hasupdate) {
        // 已下载有更新
        stateText = ThemeApplication.getAppResources().getString(R.string.status_downloaded_and_has_update);
      }
    }
    if (!TextUtils.isEmpty(stateText)) {
      priceText.setText(stateText);
      priceText.getPaint().setFakeBoldText(false);
      priceText.setTextColor(ThemeApplication.getAppResources().getColor(R.color.color_text_second_primary));
      countText.setVisibility(View.GONE);
    }
  }

  /**
   * Paid means payType exactly 1.
   */
  private static boolean isPaid(int payType) {
    return 1 == payType;
  }
}
