/*
 * Renders a uiType 2 banner as a rounded banner image, with an optional panel showing one app. The
 * app comes from the banner's product: either the product itself, when it is an AppItem, or the
 * first entry of an app topic's list. When no app can be found, the panel is hidden. Tapping the
 * image opens the banner through CommonRouteActivityUtils, and the view is tagged with the bound
 * item.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.view.adapterdelegates.listview.ViewAdapterDelegate;

import java.util.List;

public class RecommendBannerDelegate extends ViewAdapterDelegate {
    private Context context;
    /**
     * A single InstallItemCache shared by all rows of this delegate; getItem supplies the install
     * presenter for each app's AppInfoBean.
     */
    private InstallItemCache installPresenterFactory;

    public RecommendBannerDelegate(Context context) {
        this.context = context;
        installPresenterFactory =  new InstallItemCache();
    }

    @Override
    public View getItemView(final Object item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_recommend_banner_one, parent, false);
        }
        final Banner banner = ((Banner) item);

        ImageView bannerImage = (ImageView) ViewUtils.findViewCached(convertView, R.id.banner_image);
        RelativeLayout appInfoLayout = (RelativeLayout) ViewUtils.findViewCached(convertView, R.id.id_app_info);
        ImageView icon = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_app_list_icon);
        TextView name = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_name);
        TextView downloadNumber = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_download_number);
        TextView intro = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_intro);
        TextView size = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_size);
        InstallButton installButton = (InstallButton) ViewUtils.findViewCached(convertView, R.id.btn_app_list_install);

        // The banner image is reloaded on every bind; this delegate has no tag check like
        // RecommendBannerImageDelegate.
        ImageLoaderManager.getInstance().displayImage(banner.getIcon(), bannerImage,
                CommonUtils.createRoundedImageOptions(R.drawable.ns_default_img));

        final AppItem appItem;
        // The product decides which app is shown. A TopicModel counts only if its topic is an app
        // topic, and then only its first list entry is used; an AppItem is used as is. Anything
        // else, including null, gives no app.
        Object product = banner.getProduct();
        if (product instanceof TopicModel) {
            TopicModel model = (TopicModel) product;
            TopicBean topic = model.getTopic();
            if (topic.isAppTopic()) {
                List items = model.getList();
                // For example, a list [a, b] gives a, while a null or empty list gives null. The
                // first entry is cast to AppItem, so any other type there would throw
                // ClassCastException.
                appItem = items != null && items.size() > 0 ? (AppItem) items.get(0) : null;
            } else {
                appItem = null;
            }
        } else if (product instanceof AppItem) {
            appItem = (AppItem) product;
        } else {
            appItem = null;
        }

        // When hidden, the panel's child views keep whatever a previous bind put in them. The
        // visible branch rewrites every field, so stale values never show.
        if (appItem == null) {
            appInfoLayout.setVisibility(View.GONE);
        } else {
            final AppInfoBean appInfo = appItem.getAppInfo();
            appInfoLayout.setVisibility(View.VISIBLE);
            intro.setText(appInfo.getIntro());
            // The install presenter is set on every bind, because a recycled view may have held
            // another app's presenter.
            installButton.setInstallPresenter(installPresenterFactory.getItem(appInfo));
            name.setText(appInfo.getName());
            downloadNumber.setText(appInfo.getDownloadNumber());
            size.setText(CommonUtils.formatSize(appInfo.getAppDetail().getSize()));
            ImageLoaderManager.getInstance().displayImage(appInfo.getAppDetail().getIcon().getUrl(), icon,
                    CommonUtils.createImageOptions(R.drawable.ns_default_img));
        }


        // A new listener is set on each bind, replacing the old one, so that the click opens this
        // bind's banner and not one captured by an earlier bind of the recycled view.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonRouteActivityUtils.openBanner(context, banner, ExhibitionType.BANNER_COMMON.name());
            }
        });

        // Records the bound item on the view under convertTag; this class writes the tag but never
        // reads it.
        convertView.setTag(R.id.convertTag, item);
        return convertView;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Only banners with uiType 2 match; uiType 1 banners go to RecommendBannerImageDelegate.
        return (item instanceof Banner
                && ((Banner) item).getUiType() == 2);
    }
}
