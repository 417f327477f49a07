/*
 * Serializable value holder for one image: a small-image URL, a normal-image URL with that image's
 * width and height, and a numeric id. Getters and setters do no checks, so any field stays null or
 * 0 until set.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private String mSmallImageUrl;
    private String mNormalImageUrl;

    /**
     * These dimensions describe only the normal image; the small image has no size fields.
     */
    private int mNormalImageWidth;
    private int mNormalImageHeight;

    private int mID;

    public int getID() {
        return mID;
    }

    public int getNormalImageHeight() {
        return mNormalImageHeight;
    }

    public String getNormalImageUrl() {
        return mNormalImageUrl;
    }

    public int getNormalImageWidth() {
        return mNormalImageWidth;
    }

    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    public void setID(int ID) {
        this.mID = ID;
    }

    public void setNormalImageHeight(int normalImageHeight) {
        this.mNormalImageHeight = normalImageHeight;
    }

    public void setNormalImageUrl(String normalImageUrl) {
        this.mNormalImageUrl = normalImageUrl;
    }

    public void setNormalImageWidth(int normalImageWidth) {
        this.mNormalImageWidth = normalImageWidth;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.mSmallImageUrl = smallImageUrl;
    }
}
