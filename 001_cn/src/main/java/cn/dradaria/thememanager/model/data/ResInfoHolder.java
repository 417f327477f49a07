/*
 * Adds a resource bean on top of the set and position beans of its superclasses and builds the
 * combined report map.
 */
package cn.dradaria.thememanager.model.data;

import java.util.Map;

import cn.dradaria.thememanager.util.BigDataReporter;

public abstract class ResInfoHolder extends ResSetInfoHolder  {
    private ResInfoBean mResInfoBean;

    public ResInfoBean getResInfoBean() {
        if (mResInfoBean == null) {
            mResInfoBean = new ResInfoBean();
        }
        return mResInfoBean;
    }

    public void initResInfoBean() {

    }

    public Map<String, Object> putResSetInfoAndResInfo2Map() {
        // Reads the field directly, so the bean is null here unless getResInfoBean or
        // setResInfoBean has run.
        return BigDataReporter.buildResMap(putResWhereAndResSetInfo2Map(), mResInfoBean);
    }

    public void setResInfoBean(ResInfoBean resInfoBean) {
        mResInfoBean = resInfoBean;
    }
}
