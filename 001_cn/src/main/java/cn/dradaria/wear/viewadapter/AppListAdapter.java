/*
 * Binds the rows of an app list from an AppListSource. Each row shows the name, download count,
 * size, a summary, the icon, an optional official badge and any quick-app sub-items, plus an
 * install button whose presenter comes from InstallItemCache. The adapter is also the presenters'
 * VersionClickListener: an install-update or uninstall click writes a flag into installAgainFlags
 * and rebinds the list, and the next getView for that app shows its recommendation view.
 * setDataSource must be called before any row is bound; until then getCount reports zero. All of
 * the recommendation logic is skipped while RecommendTitles.enabled is true.
 */
package cn.dradaria.wear.viewadapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.adapter.VersionClickListener;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.detail.DetailItem;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.HybridLauncher;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.view.RecommendDataView;
import cn.dradaria.wear.view.RecommendTitles;

import java.util.HashMap;
import java.util.List;

public class AppListAdapter extends BaseAdapter implements VersionClickListener {
    protected Context context;
    private Hook hook;
    private AppListSource dataSource;
    private InstallItemCache presenterFactory;
    /**
     * Recommendation state per softId. An absent entry means hide, false means show on the next
     * bind, and true means it was just shown, so the following bind hides the view and removes the
     * entry.
     */
    private SparseBooleanArray installAgainFlags;

    public AppListAdapter(Context context, Hook hook) {
        this.context = context;
        this.hook = hook;
        this.presenterFactory = new InstallItemCache();
        installAgainFlags = new SparseBooleanArray();
    }

    /**
     * Subclasses can override this to bind the same fields into another row layout, as long as it
     * has the same view ids.
     */
    protected int getItemLayoutRes() {
        return R.layout.item_app_list;
    }

    public AppInfoBean getAppInfo(int position) {
        return dataSource.getAppInfo(position);
    }

    public void setDataSource(AppListSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Subclasses can override this to show a different badge drawable for official-channel apps.
     */
    protected int getOfficialBadgeRes() {
        return R.drawable.ns_official;
    }

    public int getCount() {
        // Reports zero rows while no source is set, so the list can be attached before data
        // arrives.
        return dataSource != null ? dataSource.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            // The parent is passed so the row gets its layout params, but the row is not attached,
            // because the list adds it itself.
            rootView = LayoutInflater.from(context).inflate(getItemLayoutRes(), parent, false);
        } else {
            rootView = convertView;
        }

        // The first row hides its divider with INVISIBLE rather than GONE, so the divider still
        // takes its space.
        if (position == 0) {
            ViewUtils.findViewCached(rootView, R.id.line_id).setVisibility(View.INVISIBLE);
        } else {
            ViewUtils.findViewCached(rootView, R.id.line_id).setVisibility(View.VISIBLE);
        }

        RelativeLayout appLayout = (RelativeLayout) ViewUtils.findViewCached(rootView,R.id.app_item_layout);
        int padding_8_dp = (int) AppContext.getResources().getDimension(R.dimen.ns_8_dp);
        // The padding is set on every bind because a recycled row may come from a layout with
        // different padding.
        appLayout.setPadding(padding_8_dp, 0, padding_8_dp, 0);
        AppInfoBean infoBean = dataSource.getAppInfo(position);
        ImageBadger imageBadger = ViewUtils.findViewCached(rootView, R.id.image_badger);
        imageBadger.setCornerType(infoBean.getCornerType());
        ImageView iconView = ViewUtils.findViewCached(rootView, R.id.iv_app_list_icon);
        TextView nameView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_name);
        TextView versionView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_download_number);
        TextView sizeView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_size);
        TextView introView = ViewUtils.findViewCached(rootView, R.id.tv_app_list_intro);
        ImageView introIconView = ViewUtils.findViewCached(rootView, R.id.iv_app_list_intro_icon);
        InstallButton installButton = ViewUtils.findViewCached(rootView, R.id.btn_app_list_install);
        installButton.setHook(hook);
        // This adapter is handed in as the callback, which is how install clicks reach onClick
        // below.
        AppListView installPresenter = presenterFactory.getItemWithCallback(infoBean, this);
        installButton.setInstallPresenter(installPresenter);
        installButton.setTag(position);
        nameView.setText(dataSource.getName(position));
        if(!RecommendTitles.enabled){
            // 安装后推荐数据
            RecommendDataView installAgainView = ViewUtils.findViewCached(rootView, R.id.install_again_view);
            int softId = infoBean.getSoftId();
            // Trace: once onClick has stored false for softId 7, the next bind reads false, stores
            // true and shows the view. The bind after that reads true, deletes the entry and hides
            // the view. An absent entry reads as the default true, so it is hidden.
            if(!installAgainFlags.get(softId,true)){
                installAgainFlags.put(softId,true);
                installAgainView.refreshInstallAgain(softId,false,"search");
                installAgainView.setVisibility(View.VISIBLE);
            }else{
                installAgainFlags.delete(softId);
                installAgainView.setVisibility(View.GONE);
            }
        }

        //官方渠道标识
        Drawable drawable= context.getResources().getDrawable(getOfficialBadgeRes());
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be set
        // here first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        nameView.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.ns_8_dp));
        // The badge appears only when the channel type equals 28. Passing null otherwise clears a
        // badge left on a recycled row.
        nameView.setCompoundDrawables(null, null, (28 != dataSource.getAppInfo(position).getVersionInfo()
                .getChannelType()) ? null : drawable, null);

        versionView.setText(dataSource.getAppInfo(position).getDownloadNumber());
        sizeView.setText(dataSource.getFormattedSize(position));

        AppSummaryUi.bindSummaryUi(this.context, introIconView, dataSource.getUpdateTime(position), introView,
                dataSource.getPackageName(position), dataSource.getDateText(position));

        ImageLoaderManager.getInstance().displayImage(dataSource.getAppInfo(position).getIconUrl(), iconView,
                CommonUtils.getDefaultImageOptions(this.context));

        List<DetailItem> rpks = dataSource.getSubItems(position);
        LinearLayout rpkLayout = (LinearLayout) ViewUtils.findViewCached(rootView, R.id.quickapp_list);
        // A null or empty sub-item list hides the quick-app container.
        if (rpks != null && rpks.size() > 0) {
            rpkLayout.setVisibility(View.VISIBLE);
            // Recycled rows still hold the previous app's sub-item views, so they are removed
            // before new ones are added.
            rpkLayout.removeAllViews();
            for (final DetailItem detail: rpks) {
                // With a null parent, the layout params on the item layout's root are not applied
                // when it is added.
                View item = LayoutInflater.from(context).inflate(R.layout.item_quickapp_list, null, false);
                TextView nameText = (TextView) ViewUtils.findViewCached(item, R.id.tv_quickapp_name);
                nameText.setText(detail.getTitle());
                Button openButton = (Button) ViewUtils.findViewCached(item, R.id.btn_quickapp_open);

                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The launch runs before the report, so if the launch throws
                            // ActivityNotFoundException the event is not reported and the
                            // exception is only printed.
                            HybridLauncher.launchHybridApp(detail.getSummary(), detail.getRecord().getPath(), context, "neoStore_search_result");
                            HashMap<String,Object> param = new HashMap<String,Object>();
                            param.put("rpkPackageName",detail.getSummary());
                            param.put("rpkName",detail.getTitle());
                            param.put("rpkItemId",detail.getRecord().getId());
                            BigDataReporter.reportEvent("e_direct_app_open", param);

                        }catch (ActivityNotFoundException e){
                            e.printStackTrace();
                        }
                    }
                });

                rpkLayout.addView(item);
            }
        } else {
            rpkLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(InstallAction action, VersionBean bean) {
        // This mirrors getView, which skips recommendations while titles are enabled, so no flag
        // is written that would go unused.
        if(RecommendTitles.enabled){
            return;
        }
        if((action == InstallAction.INSTALL_UPDATE || action == InstallAction.UNINSTALL) && bean != null){

            // mark the app so its recommendations are shown on the next bind
            boolean mInstallAgainFlag = installAgainFlags.get(bean.getSoftId(),false);
            if(!mInstallAgainFlag){
                installAgainFlags.put(bean.getSoftId(), false);
                AppListAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
