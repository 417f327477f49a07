/*
 * Renders a sectioned list of apps with sticky headers on top of SectionedAdapter, which supplies
 * getSectionHeader and getItem for each position. Header views show the section title on a gray
 * background. App rows show a badge, icon, name, download and size text, a summary and an install
 * button, all read from the AppInfoBean inside each AppItem. Install presenters come from one
 * InstallItemCache shared by all rows.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;

public class SubjectStickyAppListAdapter extends SectionedAdapter<String, AppItem> {

    private final Context context;
    private final LayoutInflater inflater;
    private final Hook hook;
    /**
     * Created once per adapter, so presenters for every row are requested from the same cache.
     */
    private InstallItemCache installPresenterFactory;

    public SubjectStickyAppListAdapter(Context context, Hook hook) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.hook = hook;
        installPresenterFactory = new InstallItemCache();
    }

    @Override
    public View getHeaderView(int position, View recyclableView, ViewGroup parent) {
        if (recyclableView == null) {
            recyclableView = inflater.inflate(R.layout.sticky_header_layout, parent, false);
            // The gray background is set only at inflation; recycled header views keep it, and
            // only the title text is rebound.
            recyclableView.setBackgroundColor(context.getResources().getColor(R.color.window_background_gray));
        }

        ((TextView) recyclableView.findViewById(R.id.header_tv)).setText(getSectionHeader(position));
        return recyclableView;
    }

    @Override
    public View getView(int position, View recyclableView, ViewGroup parent) {
        if (recyclableView == null) {
            recyclableView = inflater.inflate(R.layout.item_sticky_app_list, parent, false);
        }
        // Reset on every bind, unlike the header background, so an item view always ends up
        // transparent whatever it showed before.
        recyclableView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        // Every field below is read from this bean rather than from the AppItem itself.
        AppInfoBean model = getItem(position).getAppInfo();

        ImageBadger badger = (ImageBadger) ViewUtils.findViewCached(recyclableView, R.id.image_badger);
        badger.setCornerType(model.getCornerType());

        ImageView iconView = (ImageView) ViewUtils.findViewCached(recyclableView, R.id.iv_app_list_icon);
        TextView nameView = (TextView) ViewUtils.findViewCached(recyclableView, R.id.tv_app_list_name);
        TextView downloadView = (TextView) ViewUtils.findViewCached(recyclableView, R.id.tv_app_list_download_number);
        TextView sizeView = (TextView) ViewUtils.findViewCached(recyclableView, R.id.tv_app_list_size);
        TextView introView = (TextView) ViewUtils.findViewCached(recyclableView, R.id.tv_app_list_intro);
        ImageView introIconView = (ImageView) ViewUtils.findViewCached(recyclableView, R.id.iv_app_list_intro_icon);

        InstallButton button = (InstallButton) ViewUtils.findViewCached(recyclableView, R.id.btn_app_list_install);
        // The hook is set before the presenter is attached, the same order BaseAppListAdapter
        // uses.
        button.setHook(hook);
        AppListView installPresenter = installPresenterFactory.getItem(model);
        button.setInstallPresenter(installPresenter);

        nameView.setText(model.getName());
        AdManagerProxy.exposeAd(model, recyclableView, R.id.iv_app_list_icon);
        downloadView.setText(model.getDownloadText());
        sizeView.setText(model.getSizeText());

        // Icon and text of the summary come from the bean in one call, instead of from separate
        // source fields as in BaseAppListAdapter.
        AppSummaryUi.bindSummary(context, introIconView, introView, model);

        // Image options are built from the default app icon drawable rather than from the shared
        // default options used by BaseAppListAdapter.
        ImageLoaderManager.getInstance().displayImage(model.getIconUrl(), iconView, CommonUtils.createImageOptions(R.drawable.ns_default_icon_162px));
        return recyclableView;
    }

}
