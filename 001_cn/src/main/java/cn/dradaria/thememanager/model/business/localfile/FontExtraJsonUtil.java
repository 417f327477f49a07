/*
 * Stores and reads a font's identifying data (id, item id, size and file MD5) as a small JSON
 * file, using FileDownloadInfo as the in-memory holder. writeToFile turns four getters into JSON
 * keys, and parseJsonFile reads the same keys back into the matching setters. font_id travels
 * through the status code, font_item_id through the progress percent, font_size through the total
 * bytes and font_file_md5 through the local path. Failures are logged, not thrown, so callers only
 * see default field values.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.FileDownloadInfo;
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

public class FontExtraJsonUtil {


    /**
     * Returns null only for an empty path. A missing, unreadable or malformed file still yields a
     * FileDownloadInfo, whose fields then keep whatever a fresh instance holds.
     */
    public static FileDownloadInfo parseJsonFile(String FontExtraPath) {
        if (TextUtils.isEmpty(FontExtraPath)) {
            ThemeLog.infoAlways("FontExtraJsonUtil", "parseJson  path is empty!");
            return null;
        }

        FileDownloadInfo extraInfo = new FileDownloadInfo();
        ThemeLog.debug("FontExtraJsonUtil", "parseJson start");
        String str = new String();
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(FontExtraPath);
        } catch (FileNotFoundException e1) {
            ThemeLog.warnAlways("FontExtraJsonUtil", "parseJson FileNotFoundException: e1 = " + e1.getMessage());
        }

        String line;
        BufferedReader bufferedReader = null;
        try {
            if (fin != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            ThemeLog.warnAlways("FontExtraJsonUtil", "parseJson UnsupportedEncodingException: e = " + e.getMessage());
        }
        if (bufferedReader != null) {
            try {
                // Lines are joined with no separator between them, which JSON tolerates because
                // line breaks are only whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    str += line;
                    if (str != null) {
                        ThemeLog.debug("FontExtraJsonUtil", "str: " + str);
                    }
                }
            } catch (IOException e) {
                ThemeLog.warnAlways("FontExtraJsonUtil", "parseJson  IOExceptione: e" + e.getMessage());
            }

        }

        // If the file could not be opened or read, str is empty or partial here. new JSONObject
        // then throws JSONException, and the object is returned with its default fields.
        try {
            JSONObject root = new JSONObject(str);

            // Keys are read in this order, and a missing or mistyped key throws. Fields set before
            // it stay set and later ones keep their defaults: a file without font_size still
            // carries the font id and item id but no MD5.
            extraInfo.setStatusCode(root.getInt("font_id"));
            extraInfo.setProgressPercent(root.getInt("font_item_id"));
            extraInfo.setTotalBytes(root.getLong("font_size"));
            extraInfo.setLocalPath(root.getString("font_file_md5"));

        } catch (JSONException e) {
            ThemeLog.warnAlways("FontExtraJsonUtil", "parseJson JSONException");
        }
        ThemeLog.debug("FontExtraJsonUtil", "font_id:" + extraInfo.getStatusCode() + ", fontItem_id:"
                + extraInfo.getProgressPercent() + ", font_size:" + extraInfo.getTotalBytes() + ", font_file_md5:"
                + extraInfo.getLocalPath());
        return extraInfo;
    }

    /**
     * Produces exactly the keys parseJsonFile reads, so key names must change on both sides
     * together.
     */
    private static JSONObject createJsonObject(int fontId, int fontItemId, long fontSize, String fontFileMd5) {
        JSONObject json = new JSONObject();
        try {
            json.put("font_id", fontId);
            json.put("font_item_id", fontItemId);
            json.put("font_size", fontSize);
            json.put("font_file_md5", fontFileMd5);

        } catch (JSONException e) {
            ThemeLog.warnAlways("FontExtraJsonUtil", "createJsonObject JSONException: e = " + e.getMessage());
        }
        return json;
    }

    /**
     * Does nothing when either argument is missing. Otherwise it replaces the whole file, since
     * FileOutputStream opens without append. A path that cannot be opened is logged and nothing is
     * written.
     */
    public static void writeToFile(String FontExtraPath, FileDownloadInfo extraInfo) {
        if (TextUtils.isEmpty(FontExtraPath) || extraInfo == null) {
            ThemeLog.infoAlways("FontExtraJsonUtil", "writeToFile path is null or extra is null");
            return;
        }
        ThemeLog.debug("FontExtraJsonUtil", "writeToFile  path: " + FontExtraPath);
        JSONObject extraJson = createJsonObject(extraInfo.getStatusCode(), extraInfo.getProgressPercent(),
                extraInfo.getTotalBytes(), extraInfo.getLocalPath());
        File extraFile = new File(FontExtraPath);
        PrintStream stream = null;
        try {
            stream = new PrintStream(new FileOutputStream(extraFile));
            stream.print(extraJson.toString());
        } catch (FileNotFoundException e) {
            ThemeLog.warnAlways("FontExtraJsonUtil", "writeToFile  FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        ThemeLog.debug("FontExtraJsonUtil", "writeToFile  path: " + FontExtraPath + ", extra: " + extraJson.toString());
    }

}
