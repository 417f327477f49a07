/*
 * Serializable pair of a resWhere string and a list position; ResSetInfoBean extends it.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class ResWhereBean implements Serializable {
    private String mResWhere;
    /**
     * -1 means no position; the no-argument and one-argument constructors keep it, and only the
     * two-argument one replaces it.
     */
    private int mPosition=-1;

    public ResWhereBean() {
    }

    public ResWhereBean(String resWhere) {
        mResWhere = resWhere;
    }
    public ResWhereBean(String resWhere,int position) {
        mResWhere = resWhere;
        mPosition =position;
    }
    public int getPosition() {
        return mPosition;
    }

    public String getResWhere() {
        return mResWhere;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setResWhere(String resWhere) {
        mResWhere = resWhere;
    }

    @Override
    public String toString() {
        return "ResWhereBean{" +
                "mResWhere='" + mResWhere + '\'' +
                ", mPosition=" + mPosition +
                '}';
    }
}
