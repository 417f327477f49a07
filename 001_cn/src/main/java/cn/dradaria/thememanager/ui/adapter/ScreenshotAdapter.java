/*
 * RecyclerView adapter that shows one screenshot per URL, using the supplied decode size and
 * display options. Tapping any screenshot finishes the hosting activity with a zoom-out exit
 * animation. onCreateViewHolder and onBindViewHolder delegate to the public create and bind
 * helpers, so every row uses the one ScreenshotViewHolder type.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class ScreenshotAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<String> imageUrls;

    private ImageSize imageSize;

    private DisplayImageOptions displayOptions;


    /**
     * The URL list is kept by reference, so later changes to it appear only after the caller
     * notifies the adapter.
     */
    public ScreenshotAdapter(Context context, ImageSize imageSize,
                             DisplayImageOptions displayOptions, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageSize = imageSize;
        this.displayOptions = displayOptions;
        this.imageUrls = imageUrls;
    }

    public ScreenshotViewHolder createScreenshotViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recycle_item_screenshot, parent, false);
        return new ScreenshotViewHolder(itemView);
    }

    /**
     * Loads the URL at position into the holder's image and replaces the click listener on every
     * bind, so a recycled holder never keeps an old one.
     */
    public void bindScreenshot(ScreenshotViewHolder holder, final int position) {
        ImageLoaderHelper.getInstance().displayImage(imageUrls.get(position),
                new ImageViewAware(holder.screenshot), displayOptions, imageSize, null, null);
        holder.screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context is finished, with no enter animation and the zoomout
                // exit animation; with any other context a tap does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(0, R.anim.zoomout);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (imageUrls == null) {
            return 0;
        } else {
            return imageUrls.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindScreenshot((ScreenshotViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createScreenshotViewHolder(parent, viewType);
    }

    public class ScreenshotViewHolder extends RecyclerView.ViewHolder {
        ImageView screenshot;

        public ScreenshotViewHolder(View itemView) {
            super(itemView);
            this.screenshot = (ImageView) itemView.findViewById(R.id.iv_screenshot);
        }
    }
}
