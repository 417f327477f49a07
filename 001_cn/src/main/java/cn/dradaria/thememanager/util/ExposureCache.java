/*
 * Sends one exposure report per item for the life of the cache. Each resource, resource set or
 * list position becomes a string key, and its event is sent only when that key is not yet in
 * exposedKeys. Resources, sets and positions share one key map. clearCache empties it, after which
 * every item is reported again.
 */
package cn.dradaria.thememanager.util;

import cn.dradaria.thememanager.model.data.Lottery;
import cn.dradaria.thememanager.model.data.ResInfoHolder;
import cn.dradaria.thememanager.model.data.ResSetDataBean;
import cn.dradaria.thememanager.model.data.ResSetInfoHolder;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;

import java.util.HashMap;

public class ExposureCache {
    /**
     * Null until checkCacheAndExposure or clearCache first creates it. Each key maps to itself,
     * since only membership matters.
     */
    private HashMap<String, Object> exposedKeys = null;

    private String resourceKey(ResInfoHolder resInfoHolder) {
        // Keys are plain concatenations with no separator, and the holder and its beans must be
        // non-null.
        return resInfoHolder.getResInfoBean().getResId() + resInfoHolder.getResInfoBean().getResType() + resInfoHolder.getResWhereBean().getResWhere() + resInfoHolder.getResWhereBean().getPosition();
    }

    private String resSetKey(ResSetInfoHolder resSetInfoHolder) {
        return resSetInfoHolder.getResSetInfoBean().getResSetId() + resSetInfoHolder.getResSetInfoBean().getResSetCategory() + resSetInfoHolder.getResWhereBean().getResWhere() + resSetInfoHolder.getResWhereBean().getPosition();
    }

    private String positionKey(ResWhereBean resWhereBean) {
        return resWhereBean.getResWhere() + resWhereBean.getPosition();
    }

    /**
     * Checks and records its own key, which is why checkCacheAndExposure returns right after
     * calling it instead of reaching the shared put at the end. exposedKeys must already exist.
     */
    private void reportResSetExposure(ResSetInfoHolder resSetInfoHolder) {
        String resSetKey = resSetKey(resSetInfoHolder);
        boolean alreadyReported = false;
        if (!this.exposedKeys.containsKey(resSetKey)) {
            BigDataReporter.reportResSetExposure(resSetInfoHolder.putResWhereAndResSetInfo2Map());
            this.exposedKeys.put(resSetKey, resSetKey);
            alreadyReported = false;
        } else {
            alreadyReported = true;
        }
        ThemeLog.verbose("BigDataEventCacheObj", "BigDataManager doResSetExposure key: " + resSetKey + (alreadyReported ? "资源集-已经报过来~不需要上报！！！" : "上报！"));
    }

    public void clearCache() {
        HashMap<String, Object> cachedKeys = this.exposedKeys;
        if (cachedKeys == null) {
            this.exposedKeys = new HashMap<>();
        } else {
            cachedKeys.clear();
        }
    }

    public void checkCacheAndExposure(Object obj) {
        String positionKey;
        if (this.exposedKeys == null) {
            this.exposedKeys = new HashMap<>();
        }
        // Branch order matters: an object that is a ResInfoHolder is handled as a resource even if
        // it also matches a later type.
        if (obj instanceof ResInfoHolder) {
            ResInfoHolder resInfoHolder = (ResInfoHolder) obj;
            positionKey = resourceKey(resInfoHolder);
            ThemeLog.verbose("BigDataEventCacheObj", "checkCacheAndExposureObj key = " + positionKey);
            if (this.exposedKeys.containsKey(positionKey)) {
                return;
            }
            // The key is recorded after the report, by the put at the end of this method.
            BigDataReporter.reportResExposure(resInfoHolder.putResSetInfoAndResInfo2Map());
        } else if (obj instanceof ResSetInfoHolder) {
            ResSetInfoHolder resSetInfoHolder = (ResSetInfoHolder) obj;
            reportResSetExposure(resSetInfoHolder);
            // A lottery-category set with a Lottery extra also reports that lottery as a set
            // exposure of its own, deduplicated under its own key.
            if (obj instanceof ResSetDataBean) {
                ResSetDataBean resSetDataBean = (ResSetDataBean) obj;
                if (resSetDataBean.getResSetCategory() == ThemeDataTypes.ResourceLinkType.LOTTERY) {
                    Lottery lottery = (Lottery) resSetDataBean.getExtra();
                    if (lottery != null) {
                        ThemeLog.verbose("BigDataEventCacheObj", "BigDataManager checkCacheAndExposureObj 资源集-如果是banner关联的活动上报一次活动的曝光！！！");
                        reportResSetExposure(lottery);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (!(obj instanceof ResWhereBean)) {
            ThemeLog.verbose("BigDataEventCacheObj", "BigDataManager checkCacheAndExposureObj 既不是资源也不是资源集！！！");
            return;
        } else {
            ResWhereBean resWhereBean = (ResWhereBean) obj;
            positionKey = positionKey(resWhereBean);
            ThemeLog.verbose("BigDataEventCacheObj", "checkCacheAndExposureObj positionExpose key = " + positionKey);
            if (this.exposedKeys.containsKey(positionKey)) {
                return;
            }
            BigDataReporter.reportPositionExposure(BigDataReporter.buildPositionMap(null, resWhereBean));
        }
        // Only the resource and position branches reach this line.
        this.exposedKeys.put(positionKey, positionKey);
    }
}
