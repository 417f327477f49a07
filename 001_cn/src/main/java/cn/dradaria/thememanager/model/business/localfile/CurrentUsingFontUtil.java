/*
 * Stores and reads a font's identity as a small JSON file, mapped onto the general ItemInfo
 * fields. font_id goes to itemId, font_item_id to itemCount, font_title to title, font_source to
 * thumbUrl, font_authorid to author and font_unique_flag to summary. writeToFile and parseFile use
 * the same six keys, so a file written by one can be read back by the other.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.ItemInfo;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CurrentUsingFontUtil
 */
public class CurrentUsingFontUtil {

    private static final String TAG = "CurrentUsingFontUtil";

    /**
     * Returns null only for an empty path. Otherwise it always returns an ItemInfo, which is
     * partly or fully unset when the file is missing, unreadable or not valid JSON.
     */
    public static ItemInfo parseFile(String path) {
        if (TextUtils.isEmpty(path)) {
            ThemeLog.infoAlways(TAG, "parseUniqueFromFile   path is empty!");
            return null;
        }
        ItemInfo info = new ItemInfo();
        ThemeLog.debug(TAG, "parseUniqueFromFile");
        FileInputStream fis = null;
        String str = new String();
        try {
            // A missing file leaves fis null, and so br is null too. The read loop is then
            // skipped, and JSONObject("") throws a JSONException that is caught, giving back a
            // blank ItemInfo.
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            ThemeLog.warnAlways(TAG, "parseUniqueFromFile  FileNotFoundException");
            e.printStackTrace();
        }
        BufferedReader br = null;
        try {
            if (fis != null) {
                br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            ThemeLog.warnAlways(TAG, "parseUniqueFromFile UnsupportedEncodingException: e = " + e.getMessage());
        }
        // Reads lines until readLine returns null. An IOException stops reading, and whatever text
        // was read so far is still parsed.
        while (br != null) {
            try {
                String strLine = br.readLine();
                if (strLine != null) {
                    // Line breaks are dropped when lines are joined. JSON does not need them
                    // between tokens, but a line break inside a string value is lost.
                    str += strLine;

                    if (str != null) {
                        ThemeLog.debug(TAG, "str: " + str);
                    }
                    continue;
                }
                break;
            } catch (IOException e) {
                ThemeLog.warnAlways(TAG, "parseUniqueFromFile IOException: e = " + e.getMessage());
            }
            break;
        }
        try {
            JSONObject fontJson = new JSONObject(str);
            // The getInt and getString calls throw on a missing key, so fields after the first
            // missing key stay unset. If "font_title" is absent, itemId and itemCount are set, but
            // title, thumbUrl, author and summary are not.
            info.setItemId(fontJson.getInt("font_id"));
            info.setItemCount(fontJson.getInt("font_item_id"));
            info.setTitle(fontJson.getString("font_title"));
            info.setThumbUrl(fontJson.getString("font_source"));
            info.setAuthor(fontJson.getString("font_authorid"));
            info.setSummary(fontJson.getString("font_unique_flag"));
        } catch (JSONException e) {
            ThemeLog.warnAlways(TAG, "parseJson  JSONException: " + e.getMessage());
        }
        return info;
    }

    private static JSONObject createJsonObject(int fontId, int fontItemId, String fontTitle, String fontSource, String
            fontAuthorId, String fontUniqueFlag) {
        JSONObject fontJson = new JSONObject();
        try {
            fontJson.put("font_id", fontId);
            fontJson.put("font_item_id", fontItemId);
            fontJson.put("font_title", fontTitle);
            fontJson.put("font_source", fontSource);
            fontJson.put("font_authorid", fontAuthorId);
            fontJson.put("font_unique_flag", fontUniqueFlag);
        } catch (JSONException e) {
            ThemeLog.warnAlways(TAG, "createJsonObject JSONException:" + e.getMessage());
        }
        return fontJson;
    }

    /**
     * Replaces the whole file, because FileOutputStream truncates it. Only a failure to open the
     * file is logged, since PrintStream swallows write errors.
     */
    public static void writeToFile(String path, ItemInfo bean) {
        if (!TextUtils.isEmpty(path) && bean != null) {
            ThemeLog.debug(TAG, "writeToFile path: " + path);
            // JSONObject.put with a null value removes the key. A bean with a null title is
            // therefore written without "font_title", and parseFile then stops at that key.
            JSONObject json = createJsonObject(bean.getItemId(), bean.getItemCount(), bean.getTitle(), bean.getThumbUrl
                    (), bean.getAuthor(), bean.getSummary());
            PrintStream out = null;
            try {
                out = new PrintStream(new FileOutputStream(new File(path)));
                out.print(json.toString());
            } catch (FileNotFoundException e) {
                ThemeLog.warnAlways(TAG, "writeToFile FileNotFoundException: e = " + e.getMessage());
            } finally {
                if (out != null) {
                    out.close();
                }
            }

        } else {
            ThemeLog.infoAlways(TAG, "writeToFile error path or bean is null");
        }
    }
}
