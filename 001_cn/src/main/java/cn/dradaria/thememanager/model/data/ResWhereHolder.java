/*
 * Root of the holder chain: it owns the position bean that ResSetInfoHolder and ResInfoHolder
 * build on.
 */
package cn.dradaria.thememanager.model.data;

import java.util.Map;

import cn.dradaria.thememanager.util.BigDataReporter;

public abstract class ResWhereHolder {

    private ResWhereBean mResWhereBean;

    public ResWhereBean getResWhereBean() {
        if (mResWhereBean == null) {
            mResWhereBean = new ResWhereBean();
        }
        return mResWhereBean;
    }

    public void initResWhereInfoBean() {

    }

    protected Map<String, Object> resWhereInf2Map() {
        // Starts the report-map chain with no existing map; the field may be null if neither the
        // getter nor the setter has run.
        return BigDataReporter.buildPositionMap(null, mResWhereBean);
    }

    public void setResWhereBean(ResWhereBean resWhereBean) {
        mResWhereBean = resWhereBean;
    }
}
