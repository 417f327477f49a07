/*
 * Adapts one AppItem to AppDetailSource by walking model.getAppInfo() and, for most fields, its
 * getSoftInfo(). Most getters catch the exception from a missing link in that chain and return a
 * fallback: empty string for text, -1 for status, install state and type, 2 for the default
 * action, 0 for counts and null for URLs. getAppInfo and getStarRating have no guard, so a null
 * app info reaches the caller there as NullPointerException.
 */
package cn.dradaria.wear.adapter;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;

public class DefaultAppDetailSource implements AppDetailSource {
    private AppItem model;

    public DefaultAppDetailSource(AppItem model) {
        this.model = model;
    }

    @Override
    public String getAppName() {
        try {
            // The value returned here is the developer from the soft info, not the AppInfoBean
            // name.
            return model.getAppInfo().getSoftInfo().getDeveloper();
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public String getAppDescription() {
        try {
            // The description slot carries the app name, and getAppSummary below carries the
            // version name.
            return model.getAppInfo().getName();
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public String getAppSummary() {
        try {
            return model.getAppInfo().getVersionName();
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public int getStatusCode() {
        try {
            return model.getAppInfo().getStatus();
        } catch (NullPointerException e) {
            return -1;
        }
    }

    @Override
    public String getFormattedSize() {
        try {
            // Only NullPointerException is caught, so any other exception thrown by
            // CommonUtils.formatSize reaches the caller.
            return CommonUtils.formatSize(model.getAppInfo().getSoftInfo().getSize());
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public String getIconUrl() {
        try {
            // Every Exception is caught here, not only NullPointerException, and the result is
            // null, so callers must handle a null URL.
            return model.getAppInfo().getIconUrl();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getDownloadUrl() {
        try {
            return model.getAppInfo().getDownloadUrl();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public AppInfoBean getAppInfo() {
        return model.getAppInfo();
    }

    @Override
    public int getInstallState() {
        try {
            return model.getAppInfo().getSoftInfo().getInstallState();
        } catch (NullPointerException e) {
            return -1;
        }
    }

    @Override
    public int getAppType() {
        try {
            return model.getAppInfo().getSoftInfo().getAppType();
        } catch (NullPointerException e) {
            return -1;
        }
    }

    @Override
    public int getDefaultAction() {
        try {
            // When the soft info is missing, the default action falls back to 2, not to -1 as the
            // neighbouring state getters do.
            return model.getAppInfo().getSoftInfo().getDefaultAction();
        } catch (NullPointerException e) {
            return 2;
        }
    }

    @Override
    public int getDownloadCount() {
        try {
            // A failed lookup also yields 0, which callers cannot tell apart from a real count of
            // zero.
            return model.getAppInfo().getSoftInfo().getDownloadCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getRatingCount() {
        try {
            return model.getAppInfo().getSoftInfo().getRatingCount();
        } catch (Exception e) {
            return 0;
        }
    }

    // Snaps the star value to a whole or half star; out-of-range values fall back to the rating
    @Override
    public float getStarRating() {
        float appStar = model.getAppInfo().getAppStar();
        NeoStoreLog.debugWithTag("AppDetailActivity", "getAppStar:" + appStar);
        if (appStar >= 0 && appStar <= 5) {
            // Values within 0.00001 of a whole number are returned unchanged; for example, 3.0
            // stays 3.0.
            if (Math.abs(Math.round(appStar) - appStar) < 0.00001) {
                return appStar;
            } else {
                int roundInt = Math.round(appStar);
                int floorInt = (int) Math.floor(appStar);
                // A fraction below .5 rounds down to the whole star: 3.2 gives round 3, which
                // equals floor 3, so the result is 3.0.
                if (roundInt == floorInt) {
                    return Math.round(appStar);
                } else {
                    int ceilInt = (int) Math.ceil(appStar);
                    // A fraction of .5 or more rounds up to the ceiling, and the half star is
                    // returned instead: 3.7 gives 3.5, and 4.9 gives 4.5.
                    if (Math.round(appStar) == ceilInt) {
                        return (float) Math.floor(appStar) + 0.5f;
                    } else
                        return appStar;

                }
            }
        } else {
            // Values below 0 or above 5, such as -1 or 7.5, return getRating() with no snapping.
            return model.getAppInfo().getRating();
        }
    }
}
