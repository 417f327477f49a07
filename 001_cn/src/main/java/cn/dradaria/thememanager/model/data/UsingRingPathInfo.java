package cn.dradaria.thememanager.model.data;

import java.util.List;

/**
 * Holder for a titled tag entry. The keyword and tag lists are kept by reference as passed, so
 * later changes to those lists show through the getters.
 */
public class UsingRingPathInfo {

    private String mTitle;
    private String mSubtitle;
    private List<String> mKeywords;
    private String mIcon;
    private List<String> mTags;


    public String getTitle() {
        return mTitle;
    }

    public void setTags(List<String> tags) {
        this.mTags = tags;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setKeywords(List<String> keywords) {
        this.mKeywords = keywords;
    }

    public void setSubtitle(String subtitle) {
        this.mSubtitle = subtitle;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public List<String> getTags() {
        return mTags;
    }

    public List<String> getKeywords() {
        return mKeywords;
    }
}
