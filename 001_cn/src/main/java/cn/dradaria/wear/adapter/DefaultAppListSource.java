/*
 * Serves app-list rows from a List of AppItem that is held by reference, so later changes to the
 * caller's list show up in every accessor. Each accessor indexes the list and reads through
 * getAppInfo(). Only the developer and size accessors catch NullPointerException; they return an
 * empty string.
 */
package cn.dradaria.wear.adapter;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.detail.DetailItem;
import cn.dradaria.wear.utils.CommonUtils;

import java.util.List;

public class DefaultAppListSource implements AppListSource {

    protected List<AppItem> items;

    public DefaultAppListSource(List<AppItem> data) {
        this.items = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but the indexed accessors do not check for null, so callers
        // should only index below getCount().
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public String getName(int index) {
        // There is no null guard here: a missing app info throws NullPointerException to the
        // caller, unlike getDeveloper.
        return items.get(index).getAppInfo().getName();
    }

    @Override
    public String getDeveloper(int index) {
        try {
            return items.get(index).getAppInfo().getSoftInfo().getDeveloper();
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public String getVersion(int index) {
        return items.get(index).getAppInfo().getVersionName();
    }

    @Override
    public String getFormattedSize(int index) {
        try {
            return CommonUtils.formatSize(items.get(index).getAppInfo().getSoftInfo().getSize());
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public String getPackageName(int index) {
        return items.get(index).getAppInfo().getPackageName();
    }

    @Override
    public AppInfoBean getAppInfo(int index) {
        return items.get(index).getAppInfo();
    }

    @Override
    public List<DetailItem> getSubItems(int position) {
        return items.get(position).getCategories();
    }

    @Override
    public String getDateText(int position) {
        return items.get(position).getAppInfo().getDate();
    }

    @Override
    public String getUpdateTime(int index) {
        // Every reader binds this as the row's extended icon (AppSummaryUi.bindSummaryUi).
        return items.get(index).getAppInfo().getExtendedIconUrl();
    }
}
