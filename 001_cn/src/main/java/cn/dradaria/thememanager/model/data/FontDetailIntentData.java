/*
 * Carries what a font detail screen needs to identify and show one font: id, name, source type,
 * local file path and tag, hue, plus list and search context. Besides its own fields, it fills the
 * resource beans and the data map it inherits from ResourceRequest. Instances are built from
 * explicit values or from a FontInfo, DownloadBean or LocalFont, and each source supplies a
 * different subset of fields. The object is Serializable, so it can be passed along whole.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.Serializable;

public class FontDetailIntentData extends ResourceRequest implements Serializable {
    private static final long serialVersionUID = -8753848033593256736L;
    private static final String TAG = "FontDetailIntentData";

    private int mFontId;
    private String mFontName;
    private ThemeDataTypes.ThemeSource mResType;
    private String mFilePath; //For local fonts
    private String mUniqueTag; //For local fonts
    private int mRankListType;
    private int mPosition;
    private int mFromType;
    private String mSearchKeyWord;
    private float mHue;

    public FontDetailIntentData() {
        super();
    }

    /**
     * Sets only the five given fields; hue, position, rank list type, from type and search keyword
     * keep their defaults of 0 or null.
     */
    public FontDetailIntentData(int fontId, String fontName, ThemeDataTypes.ThemeSource resType,
                                String filePath, String uniqueTag) {
        setFontId(fontId);
        setFontName(fontName);
        setResType(resType);
        setFilePath(filePath);
        setUniqueTag(uniqueTag);
    }

    public FontDetailIntentData(int fontId, String fontName, ThemeDataTypes.ThemeSource resType,
                                String filePath, String uniqueTag, FontInfo fontInfo) {
        this(fontId, fontName, resType, filePath, uniqueTag);
        // Replaces the inherited mDataMap with the map built by fontInfo; fontInfo must not be
        // null, or this line throws NullPointerException.
        mDataMap = fontInfo.putResSetInfoAndResInfo2Map();
    }

    /**
     * Chooses fields by the runtime type of fontObject. For null or any other type the constructor
     * returns with every field at its default, mResType included, because resType is stored only
     * inside the matching branches.
     */
    public FontDetailIntentData(Object fontObject, ThemeDataTypes.ThemeSource resType) {
        if (fontObject == null)
            return;

        if (fontObject instanceof FontInfo) {
            FontInfo fontInfo = (FontInfo) fontObject;

            // The FontInfo path leaves hue, file path and unique tag unset.
            setFontId(fontInfo.getFontId());
            setFontName(fontInfo.getFontName());
            setResType(resType);

            ThemeLog.debug(TAG, "getResInfoBean = " + fontInfo.getResInfoBean());
            ThemeLog.debug(TAG, "getResSetInfoBean = " + fontInfo.getResSetInfoBean());
            ThemeLog.debug(TAG, "getResWhereBean = " + fontInfo.getResWhereBean());

            setResInfo(fontInfo.getResInfoBean());
            setResSetInfo(fontInfo.getResSetInfoBean());
            setResWhere(fontInfo.getResWhereBean());

        } else if (fontObject instanceof DownloadBean) {
            DownloadBean downloadBean = (DownloadBean) fontObject;

            // The net id is read as a long and narrowed to int, which keeps only its low 32 bits.
            setFontId((int) downloadBean.getNetId());
            setFontName(downloadBean.getTitle());
            setResType(resType);
            setHue(downloadBean.getHue());

            setResInfo(downloadBean.getResInfoBean());
            setResSetInfo(downloadBean.getResSetInfoBean());
            setResWhere(downloadBean.getResWhereBean());

        } else if (fontObject instanceof LocalFont) {
            // Only the LocalFont path sets the file path and unique tag, the two fields marked for
            // local fonts.
            LocalFont localFont = (LocalFont) fontObject;

            setFontId(localFont.getFontId());
            setFontName(localFont.getDescriptionXML().getTitleCn());
            setResType(resType);
            setFilePath(localFont.getFontInfosPath());
            setUniqueTag(localFont.getIdetifyTag());
            setHue(localFont.getHue());

            setResInfo(localFont.getResInfoBean());
            setResSetInfo(localFont.getResSetInfoBean());
            setResWhere(localFont.getResWhereBean());
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getFontId() {
        return mFontId;
    }

    public String getFontName() {
        return mFontName;
    }

    public int getFromType() {
        return mFromType;
    }

    public float getHue() {
        return mHue;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getRankListType() {
        return mRankListType;
    }

    public ThemeDataTypes.ThemeSource getResType() {
        return mResType;
    }

    public String getSearchKeyWord() {
        return mSearchKeyWord;
    }

    public String getUniqueTag() {
        return mUniqueTag;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setFontId(int fontId) {
        mFontId = fontId;
    }

    public void setFontName(String fontName) {
        mFontName = fontName;
    }

    public void setFromType(int fromType) {
        mFromType = fromType;
    }

    public void setHue(float hue) {
        mHue = hue;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setRankListType(int rankListType) {
        mRankListType = rankListType;
    }

    public void setResType(ThemeDataTypes.ThemeSource resType) {
        mResType = resType;
    }

    public void setSearchKeyWord(String searchKeyWord) {
        mSearchKeyWord = searchKeyWord;
    }

    public void setUniqueTag(String uniqueTag) {
        mUniqueTag = uniqueTag;
    }

    /**
     * Prints a fixed empty-bean text for each inherited bean that is null; mHue is not printed.
     */
    @Override
    public String toString() {
        return "FontDetailIntentData{" +
                "mResSetInfo=" + (getResSetInfo() != null ? getResSetInfo().toString() : "ResSetInfoBean{}") +
                ", mResWhere=" + (getResWhere() != null ? getResWhere().toString() : "ResWhereBean{}") +
                ", mResInfo=" + (getResInfo() != null ? getResInfo().toString() : "ResnfoBean{}") +
                ", mFontId=" + mFontId +
                ", mFontName='" + mFontName + '\'' +
                ", mResType=" + mResType +
                ", mFilePath='" + mFilePath + '\'' +
                ", mUniqueTag='" + mUniqueTag + '\'' +
                ", mRankListType=" + mRankListType +
                ", mPosition=" + mPosition +
                ", mFromType=" + mFromType +
                ", mSearchKeyWord='" + mSearchKeyWord + '\'' +
                '}';
    }
}
