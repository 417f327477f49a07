/*
 * Describes a resource that can be commented on: its ID, name, version item ID, version code and
 * name, numeric resource type and can-comment value. Two constructors fill it from a font or a
 * theme and stamp the matching ResourceType code. The setters return this so values can be
 * chained, and toString gives a one-line summary.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

public class CommentableResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mResId;
    private String mResName;
    private int mResItemId;
    private String mVersionName;
    private int mVersionCode;
    private int mVarietyType;
    /**
     * Stored exactly as the caller gives it; no range or meaning is checked here.
     */
    private int mCanComment;

    public CommentableResource() {
        // no-op
    }

    /**
     * The font must be non-null. If its version is null, the item ID and version code stay 0 and
     * the version name stays null.
     */
    public CommentableResource(FontInfo font, int canComment) {
        setResId(font.getFontId()).setResName(font.getFontName())
                .setVarietyType(ThemeDataTypes.ResourceType.FONT.getType()).setCanComment(canComment);
        ProductInfo productBean = font.getVersion();
        if (productBean != null) {
            setResItemId(productBean.getId()).setVersionCode(productBean.getVersionCode())
                    .setVersionName(productBean.getVersionName());
        }
    }

    /**
     * Works like the font constructor: the theme must be non-null, and a null version leaves the
     * version fields at their defaults.
     */
    public CommentableResource(ThemeBean theme, int canComment) {
        setResId(theme.getID()).setResName(theme.getThemeName()).setVarietyType(ThemeDataTypes.ResourceType.THEME.getType())
                .setCanComment(canComment);
        ThemeVersion itemBean = theme.getVersion();
        if (itemBean != null) {
            setResItemId(itemBean.getID()).setVersionCode(itemBean.getVersionCode())
                    .setVersionName(itemBean.getVersionName());
        }
    }

    public int getCanComment() {
        return mCanComment;
    }

    public int getResId() {
        return mResId;
    }

    public int getResItemId() {
        return mResItemId;
    }

    public String getResName() {
        return mResName;
    }

    public int getVarietyType() {
        return mVarietyType;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public CommentableResource setCanComment(int canComment) {
        mCanComment = canComment;
        return this;
    }

    public CommentableResource setResId(int resId) {
        mResId = resId;
        return this;
    }

    public CommentableResource setResItemId(int resItemId) {
        mResItemId = resItemId;
        return this;
    }

    public CommentableResource setResName(String resName) {
        mResName = resName;
        return this;
    }

    public CommentableResource setVarietyType(int varietyType) {
        mVarietyType = varietyType;
        return this;
    }

    public CommentableResource setVersionCode(int versionCode) {
        mVersionCode = versionCode;
        return this;
    }

    public CommentableResource setVersionName(String versionName) {
        mVersionName = versionName;
        return this;
    }

    /**
     * Prints every field, so a null name or version name appears as the text null.
     */
    @Override
    public String toString() {
        return "{resId: " + mResId + ", themeName: " + mResName + ", resItemId: " + mResItemId + ", varietyType: "
                + mVarietyType + ", versionCode: " + mVersionCode + ", versionName: " + mVersionName + ", canComment: "
                + mCanComment + "}";
    }
}
