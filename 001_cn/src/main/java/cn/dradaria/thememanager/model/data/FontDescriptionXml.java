/*
 * Loads the metadata of one font package from an XML file on disk and keeps it as string fields.
 * The path constructor resets every field to an empty string, runs a SAX parse with
 * ModuleXmlHandler, and copies the handler's key-value map into the fields; a parse or IO failure
 * is only logged, and the defaults stay. Callers then use checkDescValid to decide whether the
 * record is usable and getFontUniqueFlag to identify the font. The object is Serializable, so all
 * fields travel with it.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.ModuleXmlHandler;
import cn.dradaria.thememanager.util.ThemeLog;

public class FontDescriptionXml implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "FontDescriptionXML";
    private String mSource;       // 本地字体路径
    private String mTitle;        // 英文名称
    private String mTitleCn;         // 中文名称
    private String mAuthorId;     // 作者id
    private String mAuthor;       // 作者名称
    private String mVersionName;         // 字体版本
    private String mDescription;  // 字体描述
    private String mUpdateInfo;   // 版本更新信息描述
    private String mCategory;     // 类型
    private String mTag; // tag
    private String mFontGeneration; // 字体系统版本
    private String mPrice;

    public FontDescriptionXml() {
        initValue();
    }

    // 解析descripton.xml
    public FontDescriptionXml(String path) {
        // initValue must run first so that fields the XML omits stay empty rather than null.
        initValue();
        parseDescription(path);
    }

    /**
     * The defaults are empty strings, not null, so the getters return non-null values and
     * getFontDescriptionText and getFontUniqueFlag never print "null" unless a setter stored null.
     */
    private void initValue() {
        mSource = "";
        mTitle = "";
        mTitleCn = "";
        mAuthorId = "";
        mAuthor = "";
        mVersionName = "";
        mDescription = "";
        mUpdateInfo = "";
        mCategory = "";
        mTag = "";
        mFontGeneration = "";
        mPrice = "";
    }

    /**
     * A null or empty path skips parsing and keeps the defaults.
     */
    private void parseDescription(String path) {
        if (!TextUtils.isEmpty(path)) {
            ThemeLog.debug(TAG, "parseDescription path: " + path);
            InputStream inputStream = null;
            ModuleXmlHandler parseHandeler = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(path));
                SAXParser parse = SAXParserFactory.newInstance().newSAXParser();
                parseHandeler = new ModuleXmlHandler();
                parse.parse(inputStream, parseHandeler);
            } catch (Exception e) {
                ThemeLog.infoAlways(TAG, "parseDescription  Exception");
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the file stream is closed before the values
                // are applied.
                FileManagerHelper.closeQuietly(inputStream);
            }
            // The handler is null only when opening the file or creating the parser failed; if
            // parse itself threw, the handler exists and whatever map it returns is still applied.
            if (parseHandeler != null) {
                setValue(parseHandeler.getValues());
            } else {
                ThemeLog.infoAlways(TAG, "parseDescription parseHandeler is null");
            }
        } else {
            ThemeLog.infoAlways(TAG, "parseDescription path is empty!");
        }
    }

    /**
     * A null or empty map returns without changes. For each known key, a non-empty value replaces
     * the field, and an absent or empty one keeps the current value; for example, a map holding
     * only title="Sans" sets mTitle and leaves the other eleven fields empty. Keys are matched
     * exactly, in mixed forms such as title_cn, author_id and versionName.
     */
    private void setValue(HashMap<String, String> descMap) {
        if (descMap == null || descMap.size() <= 0) {
            ThemeLog.infoAlways(TAG, "setValue Error, descMapis null");
            return;
        }
        ThemeLog.debug(TAG, "setValue   descMap.size(): " + descMap.size());
        String source = descMap.get("source");
        if (!TextUtils.isEmpty(source)) {
            mSource = source;
        }

        String title = descMap.get("title");
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
        }

        String title_cn = descMap.get("title_cn");
        if (!TextUtils.isEmpty(title_cn)) {
            mTitleCn = title_cn;
        }

        String authorId = descMap.get("author_id");
        if (!TextUtils.isEmpty(authorId)) {
            mAuthorId = authorId;
        }

        String author = descMap.get("author");
        if (!TextUtils.isEmpty(author)) {
            mAuthor = author;
        }

        String version = descMap.get("versionName");
        if (!TextUtils.isEmpty(version)) {
            mVersionName = version;
        }

        String description = descMap.get("description");
        if (!TextUtils.isEmpty(description)) {
            mDescription = description;
        }

        String updateInfo = descMap.get("updateInfo");
        if (!TextUtils.isEmpty(updateInfo)) {
            mUpdateInfo = updateInfo;
        }

        String category = descMap.get("category");
        if (!TextUtils.isEmpty(category)) {
            mCategory = category;
        }

        String tag = descMap.get("tag");
        if (!TextUtils.isEmpty(tag)) {
            mTag = tag;
        }

        String fontGeneration = descMap.get("fontGeneration");
        if (!TextUtils.isEmpty(fontGeneration)) {
            mFontGeneration = fontGeneration;
        }

        String price = descMap.get("price");
        if (!TextUtils.isEmpty(price)) {
            mPrice = price;
        }
    }

    /**
     * A record is valid only when source, fontGeneration, title and authorId are all non-empty;
     * the other eight fields may be empty. On failure the four values are logged, so the missing
     * one can be seen.
     */
    public boolean checkDescValid() {
        if (TextUtils.isEmpty(mSource) || TextUtils.isEmpty(mFontGeneration) || TextUtils.isEmpty(mTitle)
                || TextUtils.isEmpty(mAuthorId)) {
            ThemeLog.infoAlways(TAG, "checkDescValid  " + "mSource: " + mSource
                    + ", mFontGeneration: " + mFontGeneration + ", mTitle: "
                    + mTitle + ", mAuthorId: " + mAuthorId);
            return false;
        }
        return true;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Builds a one-line summary of six fields for logging; titleCn, versionName, updateInfo,
     * category, tag and price are left out.
     */
    public String getFontDescriptionText() {
        return "title: " + mTitle + ", Description: " + mDescription + ", author: " + mAuthor
                + ", authorId: " + mAuthorId + ", source: " + mSource + " fontGeneration: "
                + mFontGeneration;
    }

    public String getFontGeneration() {
        return mFontGeneration;
    }

    /**
     * Joins title, source and author id with no separator; title "Sans", source "a.ttf" and author
     * id "7" give "Sansa.ttf7".
     */
    public String getFontUniqueFlag() {
        return mTitle + mSource + mAuthorId;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getSource() {
        return mSource;
    }

    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleCn() {
        return mTitleCn;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public String getVersionName() {
        return mVersionName;
    }

    /**
     * The setters store values as given, null or empty included, unlike setValue, which ignores
     * empty values.
     */
    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public void setAuthorId(String mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    public void setCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setFontGeneration(String mFontGeneration) {
        this.mFontGeneration = mFontGeneration;
    }

    public void setPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTitleCn(String mTitleCn) {
        this.mTitleCn = mTitleCn;
    }

    public void setUpdateInfo(String mUpdateInfo) {
        this.mUpdateInfo = mUpdateInfo;
    }

    public void setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

}
