/*
 * Reads a dial's descriptive fields (name, title, author, version, description, update notes,
 * price) from an XML file when constructed. The file is parsed with SAX through ModuleXmlHandler,
 * whose key-value map is copied into the fields. Every field starts as an empty string and stays
 * so when its key is missing or empty. checkDescValid then tells whether the two required fields
 * were found, and the setters let callers override any value.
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

public class DialDescription implements Serializable {
    private static final String TAG = "DialDescriptionXML";

    private String mAuthor;
    // 设计师ID
    private String mAuthorId;
    private String mDescription;
    private String mName;
    private String mPrice;
    private String mTitle;
    private String mUpdateInfo;
    private String mVersion;

    public DialDescription(String xmlPath) {
        // Fields are reset before parsing, so a failed or partial parse leaves empty strings, not
        // nulls.
        initValue();
        parseDescription(xmlPath);
    }

    private void initValue() {
        mName = "";
        mTitle = "";
        mAuthorId = "";
        mAuthor = "";
        mVersion = "";
        mDescription = "";
        mUpdateInfo = "";
        mPrice = "";
    }

    private void parseDescription(String xmlPath) {
        // Null or empty path: nothing is read and all fields stay empty.
        if (TextUtils.isEmpty(xmlPath)) {
            ThemeLog.error(TAG, "parseDescription path is empty!");
            return;
        }
        ThemeLog.debug(TAG, "parseDescription path: " + xmlPath);
        BufferedInputStream inputStream = null;
        ModuleXmlHandler parseHandler = null;
        // If opening the file fails, the handler is never created and nothing is applied. If SAX
        // fails partway, the handler exists and whatever it collected so far is still applied
        // below.
        try {
            inputStream = new BufferedInputStream(new FileInputStream(xmlPath));
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser saxParser = spf.newSAXParser();
            parseHandler = new ModuleXmlHandler();
            saxParser.parse(inputStream, parseHandler);
        } catch (Exception e) {
            ThemeLog.error(TAG, "parseDescription  Exception");
            e.printStackTrace();
        } finally {
            // Closed whether parsing succeeded or not.
            FileManagerHelper.closeQuietly(inputStream);
        }
        if (parseHandler != null) {
            setValue(parseHandler.getValues());
        } else {
            ThemeLog.error(TAG, "parseDescription parseHandler is null");
        }
    }

    /**
     * 从map中取值并设置为mXXX
     */
    private void setValue(HashMap<String, String> descMap) {
        // A null or empty map leaves every field at its current value.
        if (descMap == null || descMap.size() <= 0) {
            ThemeLog.error(TAG, "setValue Error, descMap is null");
            return;
        }
        ThemeLog.debug(TAG, "setValue   descMap.size(): " + descMap.size());
        // Each key overwrites its field only when the value is non-empty. For example, a map
        // holding only title and author_id leaves the other six fields as empty strings. The key
        // versionName feeds mVersion.
        String temp;
        temp = descMap.get("name");
        if (!TextUtils.isEmpty(temp)) {
            mName = temp;
        }
        temp = descMap.get("title");
        if (!TextUtils.isEmpty(temp)) {
            mTitle = temp;
        }
        temp = descMap.get("author_id");
        if (!TextUtils.isEmpty(temp)) {
            mAuthorId = temp;
        }
        temp = descMap.get("author");
        if (!TextUtils.isEmpty(temp)) {
            mAuthor = temp;
        }
        temp = descMap.get("versionName");
        if (!TextUtils.isEmpty(temp)) {
            mVersion = temp;
        }
        temp = descMap.get("description");
        if (!TextUtils.isEmpty(temp)) {
            mDescription = temp;
        }
        temp = descMap.get("updateInfo");
        if (!TextUtils.isEmpty(temp)) {
            mUpdateInfo = temp;
        }
        temp = descMap.get("price");
        if (!TextUtils.isEmpty(temp)) {
            mPrice = temp;
        }
    }

    /**
     * 只校验必须字段
     */
    public boolean checkDescValid() {
        // Required fields are title and author_id; TextUtils.isEmpty treats null as empty, so
        // values set to null through the setters also fail here.
        if (TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mAuthorId)) {
            ThemeLog.error(TAG, "checkDescValid mTitle: " + mTitle + ", mAuthorId: " + mAuthorId);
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

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Setters store values as given, including null; getters then return null rather than the
     * empty default.
     */
    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUpdateInfo(String updateInfo) {
        mUpdateInfo = updateInfo;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

}
