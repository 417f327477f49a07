/*
 * Holds description metadata read from an XML file. The path constructor streams the file through
 * a SAX parser driven by ModuleXmlHandler, takes the handler's key/value map and copies recognised
 * keys into eight string fields and three integer fields. String fields start as empty strings, so
 * a key that is absent or empty leaves "" rather than null, while the integers stay at 0.
 * checkDescValid then requires a title and an author ID, and getFontUniqueFlag joins the two into
 * one key. Setters fill the same fields without any file, and the three integer setters return
 * this so calls can be chained.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.ModuleXmlHandler;
import cn.dradaria.thememanager.util.ThemeLog;

public class AodDescription implements Serializable {

    private static final String TAG = "AodDescriptionXML";

    private String mTitle;
    private String mTitleCn;

    /**
     * 作者的ID
     */
    private String mAuthorId;
    /**
     * 作者显示在界面上的名字
     */
    private String mAuthor;
    private String mVersionName;

    private String mDescription;
    private String mUpdateInfo;
    private String mPrice;

    private int aodType;
    private int aodStyle;
    private int aodTimeSetting;

    public AodDescription() {
        initValue();
    }

    /**
     * Runs initValue before parsing, so a file that lacks a key, or cannot be read at all, still
     * leaves every string field non-null.
     */
    public AodDescription(String filePath) {
        initValue();
        parseDescription(filePath);
    }

    private void initValue() {
        mTitle = "";
        mTitleCn = "";
        mAuthorId = "";
        mAuthor = "";
        mVersionName = "";
        mDescription = "";
        mUpdateInfo = "";
        mPrice = "";
    }

    /**
     * An empty or null path is logged and returns, leaving the initValue defaults. Any exception
     * from opening or parsing is logged and swallowed instead of reaching the caller.
     */
    private void parseDescription(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            ThemeLog.error(TAG, "parseDescription path is empty!");
            return;
        }
        ThemeLog.debug(TAG, "parseDescription path: " + filePath);
        ModuleXmlHandler parseHandler = null;
        FileInputStream in = null;
        BufferedInputStream bi = null;
        try {
            in = new FileInputStream(filePath);
            bi = new BufferedInputStream(in);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser sax = factory.newSAXParser();
            // The handler is created before parse runs. If parsing throws partway, the check below
            // still finds it non-null, and whatever values it collected up to that point are
            // applied.
            parseHandler = new ModuleXmlHandler();
            sax.parse(bi, parseHandler);
        } catch (Exception e) {
            ThemeLog.error(TAG, "parseDescription  Exception");
            e.printStackTrace();
        } finally {
            // Only the buffered stream is closed here; closing a BufferedInputStream also closes
            // the FileInputStream it wraps.
            FileManagerHelper.closeQuietly(bi);
        }
        if (parseHandler != null) {
            HashMap<String, String> descMap = parseHandler.getValues();
            setValue(descMap);
        } else {
            ThemeLog.error(TAG, "parseDescription parseHandler is null");
        }
    }

    /**
     * Each known key overwrites its field only when the map holds a non-empty value. For a map
     * {title=Clock, author=""}, mTitle becomes "Clock" while mAuthor keeps its previous value.
     * Keys are matched case-sensitively, and keys not listed here are ignored. An empty or null
     * map changes nothing and is only logged.
     */
    private void setValue(HashMap<String, String> descMap) {
        if (descMap != null && descMap.size() > 0) {
            ThemeLog.debug(TAG, "setValue   descMap.size(): " + descMap.size());
            String value = descMap.get("title");
            if (!TextUtils.isEmpty(value)) {
                mTitle = value;
            }
            value = descMap.get("title_cn");
            if (!TextUtils.isEmpty(value)) {
                mTitleCn = value;
            }
            value = descMap.get("author_id");
            if (!TextUtils.isEmpty(value)) {
                mAuthorId = value;
            }
            value = descMap.get("author");
            if (!TextUtils.isEmpty(value)) {
                mAuthor = value;
            }
            value = descMap.get("versionName");
            if (!TextUtils.isEmpty(value)) {
                mVersionName = value;
            }
            value = descMap.get("description");
            if (!TextUtils.isEmpty(value)) {
                mDescription = value;
            }
            value = descMap.get("updateInfo");
            if (!TextUtils.isEmpty(value)) {
                mUpdateInfo = value;
            }
            value = descMap.get("price");
            if (!TextUtils.isEmpty(value)) {
                mPrice = value;
            }

            // A non-numeric value is only logged, like the other parse problems; the fields it
            // stops at keep 0.
            try {
                value = descMap.get("aodType");
                if (!TextUtils.isEmpty(value)) {
                    aodType = Integer.parseInt(value);
                }
                value = descMap.get("aodStyle");
                if (!TextUtils.isEmpty(value)) {
                    aodStyle = Integer.parseInt(value);
                }
                value = descMap.get("aodTimeSetting");
                if (!TextUtils.isEmpty(value)) {
                    aodTimeSetting = Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                ThemeLog.error(TAG, "setValue NumberFormatException: " + e.getMessage());
            }

        } else {
            ThemeLog.error(TAG, "setValue Error, descMap is null");
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a field set to null through a setter also fails
     * the check. Other fields, such as author name or price, are not required.
     */
    public boolean checkDescValid() {
        if (TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mAuthorId)) {
            ThemeLog.error(TAG, "checkDescValid mTitle: " + mTitle
                    + ", mAuthorId: " + mAuthorId);
            return false;
        }
        return true;
    }

    /**
     * 唯一标识，由名称和作者id合成
     */
    public String getFontUniqueFlag() {
        // Plain concatenation with no separator, e.g. title "Clock" and author ID "42" give
        // "Clock42".
        return mTitle + mAuthorId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleCn() {
        return mTitleCn;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleCn(String title) {
        mTitleCn = title;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setUpdateInfo(String updateInfo) {
        mUpdateInfo = updateInfo;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public int getAodType() {
        return aodType;
    }

    public AodDescription setAodType(int aodType) {
        this.aodType = aodType;
        return this;
    }

    public int getAodStyle() {
        return aodStyle;
    }

    public AodDescription setAodStyle(int aodStyle) {
        this.aodStyle = aodStyle;
        return this;
    }

    public int getAodTimeSetting() {
        return aodTimeSetting;
    }

    public AodDescription setAodTimeSetting(int aodTimeSetting) {
        this.aodTimeSetting = aodTimeSetting;
        return this;
    }
}
