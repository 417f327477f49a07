/*
 * RecyclerView adapter that shows preview images center-cropped, one per URL, with two optional
 * callbacks. After an image loads, its bitmap goes through WallpaperUtil.detectBrightness and the
 * resulting tone is passed to OnColorReadyListener; a failed load reports BLACK instead. Tapping
 * any image calls OnClickCallback. useAltOptions chooses which of the two display option sets
 * every load uses.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.WallpaperUtil;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ThemeMixPreviewImagesAdapter extends RecyclerView.Adapter {

  private Context context;

  private List<String> imageUrls;

  private boolean useAltOptions;

  private DisplayImageOptions displayOptions;

  private DisplayImageOptions altDisplayOptions;

  private OnColorReadyListener colorListener;

  private OnClickCallback clickListener;

  /**
   * Called once for each bound image whose load completes or fails, with that image's tone.
   */
  public interface OnColorReadyListener {
    void onColorReady(WallpaperUtil.WallpaperTone color);
  }

  public interface OnClickCallback {
    void onClick();
  }

  public ScreenshotViewHolder createScreenshotViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(context).inflate(R.layout.recycle_item_screenshot, parent, false);
    return new ScreenshotViewHolder(itemView);
  }

  /**
   * The scale type is reapplied on each bind so a recycled view always crops to fill.
   */
  public void bindImage(ScreenshotViewHolder holder, int position) {
    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    DisplayImageOptions options = useAltOptions ? altDisplayOptions : displayOptions;

    ImageLoaderHelper.getInstance().displayImage(imageUrls.get(position),
        new ImageViewAware(holder.image), options, new SimpleImageLoadingListener() {
          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The brightness result arrives through a callback, and colorListener is read only
            // when it fires, so a listener set after binding still gets the tone.
            WallpaperUtil.detectBrightness(loadedImage,
                new WallpaperUtil.BrightnessCallback() {
                  @Override
                  public void onBrightnessDetected(WallpaperUtil.WallpaperTone result) {
                    if (colorListener != null) {
                      colorListener.onColorReady(result);
                    }
                  }
                });
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (colorListener != null) {
              // A failed load still reports a tone, BLACK, so the listener hears back for every
              // image that finishes.
              colorListener.onColorReady(WallpaperUtil.WallpaperTone.BLACK);
            }
          }
        });

    // Replaced on every bind; a tap does nothing while no click callback is set.
    holder.image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickListener != null) {
          clickListener.onClick();
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    if (imageUrls == null) {
      return 0;
    } else {
      return imageUrls.size();
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindImage((ScreenshotViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createScreenshotViewHolder(parent, viewType);
  }

  public class ScreenshotViewHolder extends RecyclerView.ViewHolder {
    ImageView image;

    public ScreenshotViewHolder(View itemView) {
      super(itemView);
      this.image = itemView.findViewById(R.id.iv_screenshot);
    }
  }
}
