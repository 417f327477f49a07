/*
 * Serializable holder for one search's key, source and id, with a toString that prints all three.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class SearchInfo implements Serializable {

    private String mSearchKey;
    private String mSearchSrc;
    /**
     * -1 means no id has been set, yet setSearchId accepts any int, including -1.
     */
    private int mSearchId = -1;

    public int getSearchId() {
        return mSearchId;
    }

    public String getSearchKey() {
        return mSearchKey;
    }

    public String getSearchSrc() {
        return mSearchSrc;
    }

    public void setSearchId(int searchId) {
        this.mSearchId = searchId;
    }

    public void setSearchKey(String searchKey) {
        this.mSearchKey = searchKey;
    }

    public void setSearchSrc(String searchSrc) {
        this.mSearchSrc = searchSrc;
    }

    @Override
    public String toString() {
        // The label reads SearchInfoBean and values print without quotes, so a null key shows as
        // the word null.
        return "SearchInfoBean{" +
                "mSearchKey : " + mSearchKey +
                ", mSearchSrc : " + mSearchSrc +
                ", mSearchId : " + mSearchId +
                '}';
    }
}
