/*
 * Holds a resource set bean beside the inherited position bean and merges both into one report
 * map.
 */
package cn.dradaria.thememanager.model.data;

import java.util.Map;

import cn.dradaria.thememanager.util.BigDataReporter;

public abstract class ResSetInfoHolder extends ResWhereHolder {
    private ResSetInfoBean mResSetInfoBean;

    public ResSetInfoBean getResSetInfoBean() {
        if (mResSetInfoBean == null) {
            mResSetInfoBean = new ResSetInfoBean();
        }
        return mResSetInfoBean;
    }

    public void initResSetInfoBean() {

    }

    public Map<String, Object> putResWhereAndResSetInfo2Map() {
        // The position map is built first and passed in together with the field, which stays null
        // unless the getter or setter has run.
        return BigDataReporter.buildResSetMap(resWhereInf2Map(), mResSetInfoBean);
    }

    public void setResSetInfoBean(ResSetInfoBean resSetInfoBean) {
        mResSetInfoBean = resSetInfoBean;
    }
}
