/*
 * Binds app list rows from an AppListSource, each with icon, name, download count, size, summary,
 * corner badge and install button, plus an optional rank layout that shows a colored rank number.
 * Every list position passes through getDataPosition before it reaches the source, and getRank
 * receives that data position, so a subclass that remaps positions changes data, rank and button
 * tag together. During binding, onBindInstallButton runs after the hook is set and before the
 * presenter is attached, which lets subclasses restyle the button.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButton;

public class BaseAppListAdapter extends BaseAdapter {

    /**
     * When true, newly inflated rows use the rank layout, and every row gets a rank label.
     */
    private boolean rankMode;
    /**
     * Source of every row; while it is null, getCount reports 0, so the list never asks getView
     * for rows.
     */
    protected AppListSource appList;
    private Context context;
    private Hook hook;

    /**
     * Supplies the install presenter for each AppInfoBean during getView.
     */
    private InstallItemCache installHelper;

    public BaseAppListAdapter(Context context, Hook hook) {
        this.context = context;
        this.hook = hook;
        installHelper = new InstallItemCache();
    }

    /**
     * Maps the list position to a data position first, so callers get the same bean that the row
     * displays.
     */
    public AppInfoBean getAppInfo(int position) {
        return appList.getAppInfo(this.getDataPosition(position));
    }

    public void setAppList(AppListSource appList) {
        this.appList = appList;
    }

    /**
     * Empty here; getView calls it with each row's button so a subclass can style the button
     * before setInstallPresenter runs.
     */
    protected void onBindInstallButton(InstallButton button) {

    }

    /**
     * Example: data position 0 gives rank 1, and data position 9 gives rank 10.
     */
    public int getRank(int position) {
        return position + 1;
    }
    
    /**
     * Identity mapping; getAppInfo and getView both route through it, so an override remaps every
     * lookup at once.
     */
    public int getDataPosition(int position){
    	return position;
    }

    public int getCount() {
        if (appList != null) {
            return appList.getCount();
        }
        return 0;
    }

    public Object getItem(int position) {
        return getAppInfo(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is chosen only when inflating; a recycled view keeps the layout it was built
        // with, so rankMode should stay fixed while rows are on screen.
        if (convertView == null) {
            if (rankMode) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list_rank, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
            }

        }
        // The top row hides its divider, and every other row sets it visible again, because the
        // view may be recycled from row 0.
        if (position == 0) {
            ViewUtils.findViewCached(convertView, R.id.line_id).setVisibility(View.INVISIBLE);
        } else {
            int lastPosition = this.getCount() - 1;
            ViewUtils.findViewCached(convertView, R.id.line_id).setVisibility(View.VISIBLE);
        }

        int dataPosition = getDataPosition(position);
        
        AppInfoBean appInfo = appList.getAppInfo(dataPosition);
        ImageBadger badger = (ImageBadger) ViewUtils.findViewCached(convertView, R.id.image_badger);
        badger.setCornerType(appInfo.getCornerType());

        ImageView iconView = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_app_list_icon);
        TextView nameView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_name);
        if (rankMode) {
            TextView rankView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_index);
            // Ranks 1 to 3 get their own colors and bold text; any other rank gets the normal
            // color with bold turned off explicitly, since a recycled view may still carry bold
            // from a top-three row.
            int rank = getRank(dataPosition);
            rankView.setText(rank + ".");
            TextPaint paint = rankView.getPaint();
            if (rank == 1) {
                rankView.setTextColor(context.getResources().getColor(R.color.rank_color1));
                paint.setFakeBoldText(true);
            } else if (rank == 2) {
                rankView.setTextColor(context.getResources().getColor(R.color.rank_color2));
                paint.setFakeBoldText(true);
            } else if (rank == 3) {
                rankView.setTextColor(context.getResources().getColor(R.color.rank_color3));
                paint.setFakeBoldText(true);
            } else {
                rankView.setTextColor(context.getResources().getColor(R.color.color_293156));
                paint.setFakeBoldText(false);
            }
        }
        TextView downloadView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_download_number);
        TextView sizeView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_size);
        TextView introView = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_intro);
        ImageView introIconView = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_app_list_intro_icon);

        InstallButton button = (InstallButton) ViewUtils.findViewCached(convertView, R.id.btn_app_list_install);
        button.setHook(hook);
        // The presenter is fetched first, then the subclass hook runs, then the presenter is
        // attached, so the hook sees the button before it has its new presenter.
        AppListView presenter = installHelper.getItem(appInfo);
        onBindInstallButton(button);

        button.setInstallPresenter(presenter);
        // The tag holds the data position, not the list position.
        button.setTag(dataPosition);

        nameView.setText(appList.getName(dataPosition));
        AdManagerProxy.exposeAd(appInfo, convertView, R.id.iv_app_list_icon);
        downloadView.setText(appInfo.getDownloadNumber());
        sizeView.setText(appList.getFormattedSize(dataPosition));
        AppSummaryUi.bindSummaryUi(context, introIconView, appList.getUpdateTime(dataPosition),
                introView, appList.getPackageName(dataPosition), appList.getDateText(dataPosition));
        ImageLoaderManager.getInstance().displayImage(appInfo.getIconUrl(), iconView,
                CommonUtils.getDefaultImageOptions(this.context));
        // Stores the bean under the convertTag key, leaving the plain tag untouched; reading that
        // key back gives the app this row shows.
        convertView.setTag(R.id.convertTag, appInfo);
        return convertView;
    }
}
