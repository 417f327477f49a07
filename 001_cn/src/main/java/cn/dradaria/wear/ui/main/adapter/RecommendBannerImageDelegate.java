/*
 * Renders a uiType 1 banner as a single rounded image. To avoid reloading the same image while
 * scrolling, it stores the bound item as a view tag and skips the load when a recycled view
 * already shows that same object.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.adapterdelegates.listview.ViewAdapterDelegate;

public class RecommendBannerImageDelegate extends ViewAdapterDelegate {
    private Context context;

    public RecommendBannerImageDelegate(Context context) {
        this.context = context;
    }

    @Override
    public View getItemView(Object item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_recommend_banner, parent, false);
        }
        // The check compares references. A newly inflated view has no tag, so its first bind
        // always loads. Rebinding the same Banner object skips the load, while a different object,
        // even an equal one, triggers it.
        if (item != convertView.getTag(R.id.convertTag)) {
            ImageView imageView = (ImageView) ViewUtils.findViewCached(convertView, R.id.banner_image);
            final Banner banner = ((Banner) item);
            ImageLoaderManager.getInstance().displayImage(banner.getIcon(), imageView, CommonUtils.createRoundedImageOptions(R.drawable.ns_default_img));
        }
        // The tag is set after the check so the next bind of this view can compare against it.
        convertView.setTag(R.id.convertTag, item);
        return convertView;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return (item instanceof Banner
                && ((Banner) item).getUiType() == 1);
    }
}
