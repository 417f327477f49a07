/*
 * Read-only view of one app for a detail screen: text fields, star rating, counts, state codes,
 * URLs and the underlying AppInfoBean. DefaultAppDetailSource implements it over an AppItem and
 * mostly substitutes fallbacks for missing data.
 */
package cn.dradaria.wear.adapter;

import cn.dradaria.wear.data.AppInfoBean;

public interface AppDetailSource {
    public abstract String getAppName();

    public abstract String getAppDescription();

    public abstract String getAppSummary();

    public abstract String getFormattedSize();

    public abstract float getStarRating();

    public abstract int getDownloadCount();

    public abstract int getRatingCount();

    public abstract int getStatusCode();

    public abstract AppInfoBean getAppInfo();

    public abstract int getInstallState();

    public abstract int getAppType();

    public abstract int getDefaultAction();

    public abstract String getIconUrl();

    public abstract String getDownloadUrl();

}
