/*
 * Multi-choice RecyclerView adapter for a grid of local wallpapers mixed with section headers, a
 * gallery entrance tile and a load-error row. Each row is a TypedDataHolder whose code is also its
 * view type. That code drives holder creation, binding and the grid span lookup: headers and error
 * rows span the full width, everything else takes one cell. Selection lives in the base class's
 * selectedItems map, keyed by file path, while the separately supplied wallpapers list defines
 * what select-all and the selectable count cover. In multi mode, non-wallpaper tiles and type-1
 * wallpapers are dimmed, and other wallpapers show a shade and a checkbox.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.ParamsBuilder;
import cn.dradaria.thememanager.model.data.TypedDataHolder;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class MyWallpaperAdapter extends BaseMultipleChoiceAdapterRV<LocalWallpaper> {
  /**
   * These values must match the codes stored in each TypedDataHolder, because getItemViewType
   * returns the code unchanged.
   */
  private static final int VIEW_TYPE_HEADER = 0;

  private static final int VIEW_TYPE_GALLERY_ENTRANCE = 1;

  private static final int VIEW_TYPE_WALLPAPER = 2;

  private static final int VIEW_TYPE_LOAD_ERROR = 3;

  private Drawable defaultDrawable;

  /**
   * Rows of the grid in display order; every position argument indexes this list.
   */
  private List<TypedDataHolder> items;

  /**
   * Wallpapers that selection is measured against, kept apart from items and supplied through
   * setWallpapers; null until then.
   */
  private List<LocalWallpaper> wallpapers;

  private DisplayImageOptions imageOptions;

  /**
   * Same look as imageOptions but skips the disk cache; used only for type-1 wallpapers.
   */
  private DisplayImageOptions noDiskCacheOptions;

  /**
   * Decode target built from the nt_106_dp by nt_189_dp dimensions and passed to every load, so
   * bitmaps are decoded near tile size.
   */
  private ImageSize imageSize;

  public MyWallpaperAdapter(Context context, List<TypedDataHolder> items) {
    super(context);
    this.items = items;
    defaultDrawable = context.getResources().getDrawable(R.drawable.bg_image_default, null);
    // The placeholder shows while loading, on failure and for an empty URI. RGB_565 drops alpha
    // and uses two bytes per pixel, and the displayer rounds corners with the common radius.
    imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
        .displayer(new RoundedBitmapDisplayer(
            this.context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
        .showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable)
        .showImageOnLoading(defaultDrawable).build();
    noDiskCacheOptions =
        new DisplayImageOptions.Builder().cloneFrom(imageOptions).cacheOnDisk(false).build();
    int width =
        this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp);
    int height =
        this.context.getResources().getDimensionPixelOffset(R.dimen.nt_189_dp);
    imageSize = new ImageSize(width, height);
  }

  public void setWallpapers(List<LocalWallpaper> wallpapers) {
    this.wallpapers = wallpapers;
  }

  @Override
  public boolean canSelect(int position) {
    if (items != null) {
      TypedDataHolder holder = items.get(position);
      if (holder.getCode() == VIEW_TYPE_WALLPAPER) {
        return ((LocalWallpaper) holder.getData()).getWallpaperType() != 1;
      }
    }
    return false;
  }

  @Override
  public int getSelectableCount() {
    if (wallpapers != null) {
      return wallpapers.size();
    } else {
      return 0;
    }
  }

  public TypedDataHolder getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getItemCount() {
    if (items != null) {
      return items.size();
    } else {
      return 0;
    }
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getCode();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          int type = getItemViewType(position);
          if (type == VIEW_TYPE_HEADER || type == VIEW_TYPE_LOAD_ERROR) {
            return gridLayoutManager.getSpanCount();
          } else {
            return 1;
          }
        }
      });
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final TypedDataHolder typedHolder = items.get(position);
    if (holder instanceof HeaderViewHolder) {
      ParamsBuilder builder = (ParamsBuilder) typedHolder.getData();
      HeaderViewHolder header = (HeaderViewHolder) holder;
      header.title.setText(builder.getName());
      header.moreButton.setVisibility(builder.isEnabled() ? View.VISIBLE : View.GONE);
      // Header actions are dimmed to 0.3 alpha while multi mode is on.
      header.moreButton.setAlpha(multiMode ? 0.3f : 1);
    } else if (holder instanceof GalleryEntranceViewHolder) {
      GalleryEntranceViewHolder entrance = (GalleryEntranceViewHolder) holder;
      entrance.container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The entrance click only shows a toast.
          ToastUtils.showToast("Gallery");
        }
      });
      entrance.container.setAlpha(multiMode ? 0.3f : 1);
    } else if (holder instanceof WallpaperViewHolder) {
      WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) holder;
      LocalWallpaper wallpaper = (LocalWallpaper) typedHolder.getData();
      // Alpha is reset first because holders are recycled; a tile dimmed for a type-1 wallpaper
      // would otherwise stay dimmed for the next item.
      wallpaperHolder.image.setAlpha(1.0f);
      if (wallpaper != null) {
        // Type-1 wallpapers load without disk caching, are dimmed in multi mode and never show the
        // checkbox.
        if (wallpaper.getWallpaperType() == 1) {
          ImageLoaderHelper.getInstance().displayImage("file://" + wallpaper.getFilePath(),
              new ImageViewAware(wallpaperHolder.image), noDiskCacheOptions, imageSize, null,
              null);
          if (multiMode) {
            wallpaperHolder.image.setAlpha(0.3f);
          }
        } else {
          ImageLoaderHelper.getInstance().displayImage("file://" + wallpaper.getFilePath(),
              new ImageViewAware(wallpaperHolder.image), imageOptions, imageSize, null, null);
          if (multiMode) {
            wallpaperHolder.shadeView.setVisibility(View.VISIBLE);
            wallpaperHolder.checkBox.setVisibility(View.VISIBLE);
            // The checked state comes from selectedItems keyed by file path. The return skips the
            // hiding below so the shade and checkbox stay visible.
            wallpaperHolder.checkBox.setChecked(
                        selectedItems.containsKey(wallpaper.getFilePath()));
            return;
          }
        }
        // Reached for type-1 wallpapers in any mode and for other wallpapers outside multi mode;
        // hides overlays left over from an earlier bind. A null wallpaper resets nothing.
        wallpaperHolder.shadeView.setVisibility(View.GONE);
        wallpaperHolder.checkBox.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // An unknown viewType falls through and returns null.
    View view;
    switch (viewType) {
      case VIEW_TYPE_HEADER:
        view = inflater.inflate(R.layout.view_local_resource_list_header, parent, false);
        return new HeaderViewHolder(view);
      case VIEW_TYPE_GALLERY_ENTRANCE:
        view = inflater.inflate(R.layout.view_gallery_entrance, parent, false);
        return new GalleryEntranceViewHolder(view);
      case VIEW_TYPE_WALLPAPER:
        view = inflater.inflate(R.layout.view_local_wallpaper_item, parent, false);
        return new WallpaperViewHolder(view);
      case VIEW_TYPE_LOAD_ERROR:
        view = inflater.inflate(R.layout.view_local_load_error, parent, false);
        return new LoadErrorViewHolder(view);
      default:
        break;
    }
    return null;
  }

  @Override
  public void selectAll() {
    for (LocalWallpaper wallpaper : wallpapers) {
      if (!selectedItems.containsKey(wallpaper.getFilePath())) {
        selectedItems.put(wallpaper.getFilePath(), wallpaper);
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public boolean isAllSelected() {
    return wallpapers != null && selectedItems.size() == wallpapers.size();
  }

  @Override
  public void toggleItem(int position) {
    TypedDataHolder holder = items.get(position);
    LocalWallpaper wallpaper = (LocalWallpaper) holder.getData();
    if (selectedItems.containsKey(wallpaper.getFilePath())) {
      selectedItems.remove(wallpaper.getFilePath());
    } else {
      selectedItems.put(wallpaper.getFilePath(), wallpaper);
    }
    notifyDataSetChanged();
  }

  @Override
  public boolean isItemCheckable(int position) {
    TypedDataHolder holder = null;
    if (items != null) {
      holder = items.get(position);
      if (holder.getCode() == VIEW_TYPE_WALLPAPER) {
        return ((LocalWallpaper) holder.getData()).getWallpaperType() == 1;
      }
    }
    return false;
  }

  class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView title;

    TextView moreButton;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      title = itemView.findViewById(R.id.tv_header_title);
      moreButton = itemView.findViewById(R.id.tv_more);
    }
  }

  class GalleryEntranceViewHolder extends RecyclerView.ViewHolder {
    FrameLayout container;

    public GalleryEntranceViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.fl_gallery_entrance);
    }
  }

  /**
   * Wallpaper tile views: the image, the selection checkbox and the shade drawn over the image in
   * multi mode.
   */
  class WallpaperViewHolder extends RecyclerView.ViewHolder {
    ImageView image;

    CheckBox checkBox;

    View shadeView;

    public WallpaperViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.image);
      checkBox = itemView.findViewById(R.id.selectcheckoutbox);
      shadeView = itemView.findViewById(R.id.shade_view);
    }
  }

  class LoadErrorViewHolder extends RecyclerView.ViewHolder {
    ImageView errorIcon;

    TextView errorText;

    public LoadErrorViewHolder(View itemView) {
      super(itemView);
      errorIcon = itemView.findViewById(R.id.iv_load_error);
      errorText = itemView.findViewById(R.id.tv_load_error);
    }
  }
}
