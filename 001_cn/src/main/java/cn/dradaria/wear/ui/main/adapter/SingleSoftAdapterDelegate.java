/*
 * Renders one recommended-app row in a list delegate adapter and shows or hides an install-again
 * strip after an install or uninstall click. getItemView binds an AppItem into a reused row and
 * hands this delegate to the install cache as the callback for the row's install button. onClick
 * then marks the version's softId in softIdFlags and refreshes the whole adapter. The next
 * getItemView calls read and advance that flag, so the strip appears on one rebind and disappears
 * on the following one.
 */
package cn.dradaria.wear.ui.main.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.VersionClickListener;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;
import cn.dradaria.wear.view.RecommendDataView;
import cn.dradaria.wear.view.RecommendTitles;
import cn.dradaria.wear.view.adapterdelegates.listview.ViewAdapterDelegate;
import cn.dradaria.wear.viewadapter.SimpleListAdapter;

public class SingleSoftAdapterDelegate extends ViewAdapterDelegate<Object> implements VersionClickListener {


    private Context context;
    private InstallItemCache installFactory;
    /**
     * Per-softId state of the install-again strip. No key means nothing is pending, and false
     * means onClick asked for the strip. True means the strip was shown and the next rebind hides
     * it.
     */
    private SparseBooleanArray softIdFlags;
    private final SimpleListAdapter adapter;
    private final String sourcePage;
    public SingleSoftAdapterDelegate(Context context, SimpleListAdapter adapter, String sourcePage) {
        this.context = context;
        this.adapter = adapter;
        this.installFactory = new InstallItemCache();
        this.softIdFlags = new SparseBooleanArray();
        this.sourcePage = sourcePage;
    }

    @Override
    public View getItemView(Object object, int position, View convertView, ViewGroup parent) {
        if (context == null || installFactory == null) {
            throw new NullPointerException(
                    "must call bind context and bind presenter before get view");
        }

        View view = null == convertView ? LayoutInflater.from(context).inflate(
                R.layout.item_list_recommend_recycler, parent, false) : convertView;

        AppItem appItem = (AppItem) object;
        VersionBean vb = appItem.getUpdateItem().getVersionBean();
        int softId = 0;
        // This is an identity check against the tag set at the end of the previous bind. A
        // re-layout of the same object skips every view lookup and the icon load. The full rebind
        // below still runs when a flag exists for its softId.
        if (object == view.getTag(R.id.convertTag)) {
            if (vb == null) {
                view.setTag(R.id.convertTag, object);
                return view;
            } else if (softIdFlags.indexOfKey(softId = vb.getSoftId()) < 0) {
                view.setTag(R.id.convertTag, object);
                return view;
            }
        }
        
        ImageBadger imageBadger = (ImageBadger) view.findViewById(R.id.image_badger);
        ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_app_list_icon);
        TextView nameTextView = (TextView) view.findViewById(R.id.tv_app_list_name);
        TextView downloadAmountTextView = (TextView) view.findViewById(R.id.tv_app_list_download_number);
        TextView sizeTextView = (TextView) view.findViewById(R.id.tv_app_list_size);
        TextView introTextView = (TextView) view.findViewById(R.id.tv_app_list_intro);
        ImageView introImageIV = (ImageView) view.findViewById(R.id.iv_app_list_intro_icon);
        InstallButton installButton = (InstallButton) view.findViewById(R.id.btn_app_list_install);
        RecommendDataView installAgainView
                = (RecommendDataView) ViewUtils.findViewCached(view, R.id.install_again_view);
        // Advances the flag: a missing key or true hides the strip and drops the key, while false
        // shows the strip and stores true. Example: after onClick on softId 42 the flag is false,
        // so the next rebind shows the strip and stores true. The rebind after that hides the
        // strip and deletes the key. Later rebinds of that object then return early at the
        // identity check.
        if (softIdFlags.get(softId, true)) {
            softIdFlags.delete(softId);
            installAgainView.setVisibility(View.GONE);
        } else {
            softIdFlags.put(softId, true);
            NeoStoreLog.debugWithTag("SingleSoftAdapterDelegate",
                    "getView()-versionBean.getSoftId():" + softId + " versionBean.getPackageName():" + vb.getPackageName());
            installAgainView.refreshInstallAgain(softId, false, sourcePage);
            installAgainView.setVisibility(View.VISIBLE);
        }
        installButton.setHook(new Hook(ExhibitionType.RECOMMEND.name()));
        AppInfoBean appInfoBean = appItem.getAppInfo();
        // Hands this delegate over as the VersionClickListener, which ties the row's install
        // button to onClick.
        installButton.setInstallPresenter(installFactory.getItemWithCallback(appInfoBean, this));
        imageBadger.setCornerType(appInfoBean.getCornerType());

        nameTextView.setText(appInfoBean.getName());
        downloadAmountTextView.setText(appInfoBean.getDownloadCount());
        sizeTextView.setText(CommonUtils.formatSize(appInfoBean.getVersionInfo().getSize()));
        AppSummaryUi.bindSummary(context, introImageIV, introTextView, appInfoBean);
        final String imageUrl = appInfoBean.getIconUrl();

        ImageLoaderManager.getInstance().displayImage(imageUrl, iconImageView, CommonUtils.getDefaultImageOptions(context));
        AdManagerProxy.exposeAd(appInfoBean, view, R.id.iv_app_list_icon);
        // Tagging last is what lets the identity check above skip work on the next call for this
        // view.
        view.setTag(R.id.convertTag, object);
        return view;
    }

    @Override
    public boolean isForViewType(Object o, int position) {
        return o instanceof AppItem;
    }

    @Override
    public void onClick(InstallAction action, VersionBean versionBean) {
        if (RecommendTitles.enabled) {
            return;
        }
        if (action != InstallAction.INSTALL_UPDATE && action != InstallAction.UNINSTALL) {
            return;
        }

        // A missing or still-pending false flag is set to false and the adapter is refreshed. A
        // true flag, whose strip is shown and waiting to be hidden, is left as it is.
        if (versionBean != null && !softIdFlags.get(versionBean.getSoftId(), false)) {
            softIdFlags.put(versionBean.getSoftId(), false);
            // Refreshing the whole list makes getItemView run again for this row so it picks up
            // the flag.
            adapter.notifyDataSetChanged();
            NeoStoreLog.infoWithTag("SingleSoftAdapterDelegate",
                    "onClick()-versionBean.getSoftId():" + versionBean.getSoftId() + " versionBean.getPackageName():"
                            + versionBean.getPackageName());
        }
    }



}
