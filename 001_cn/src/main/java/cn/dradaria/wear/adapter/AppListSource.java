/*
 * Index-based accessors for the rows of an app list, where each index selects one app.
 * DefaultAppListSource backs them with a List of AppItem, so valid indexes there run from 0 to
 * getCount() - 1.
 */
package cn.dradaria.wear.adapter;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.detail.DetailItem;

import java.util.List;

public interface AppListSource {
    public abstract int getCount();

    public abstract String getName(int index);

    public abstract String getDeveloper(int index);

    public abstract String getVersion(int index);

    public abstract String getFormattedSize(int index);

    public abstract String getPackageName(int index);

    public abstract AppInfoBean getAppInfo(int index);

    public abstract List<DetailItem> getSubItems(int index);

    public abstract String getDateText(int index);

    public abstract String getUpdateTime(int index);

}
