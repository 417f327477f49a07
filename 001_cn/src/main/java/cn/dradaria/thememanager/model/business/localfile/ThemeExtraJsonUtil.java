/*
 * Reads and writes a small JSON sidecar file holding a theme's id, item id, size and file MD5,
 * plus pay type and auth flag for paid themes. parseExtraJson reads the whole file into one string
 * and fills a ThemeExtraInfoBean through optional getters, so absent keys become 0 or an empty
 * string. writeToFile serialises four keys through createJsonObject, while
 * writePayThemeExtraInfoToFile serialises all six through createPayThemeJsonObject. A file written
 * by writeToFile therefore parses back with pay type and auth flag 0. I/O and JSON failures are
 * logged, not thrown.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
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
 * Stateless helpers; every member is static.
 */
public class ThemeExtraJsonUtil {

    /**
     * Returns null only for an empty path; a missing, unreadable or malformed file still yields a
     * bean whose fields keep their defaults.
     */
    public static ThemeExtraInfoBean parseExtraJson(String path) {
        if (TextUtils.isEmpty(path)) {
            ThemeLog.infoAlways("ThemeExtraJsonUtil", "parseJson  path is empty!");
            return null;
        }
        ThemeExtraInfoBean extra = new ThemeExtraInfoBean();
        ThemeLog.debug("ThemeExtraJsonUtil", "parseJson start");
        FileInputStream fileInput = null;
        try {
            // A missing file leaves fileInput null, so no reader is built and str stays empty.
            fileInput = new FileInputStream(path);
        } catch (FileNotFoundException e1) {
            ThemeLog.warnAlways("ThemeExtraJsonUtil", "parseJson FileNotFoundException: e1 = "
                    + e1.getMessage());
        }
        BufferedReader reader = null;
        if (fileInput != null) {
            try {
                reader = new BufferedReader(new InputStreamReader(fileInput, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ThemeLog.warnAlways("ThemeExtraJsonUtil", "parseJson UnsupportedEncodingException: e = "
                        + e.getMessage());
            }
        }

        // Lines are joined with no separator, so the JSON is parsed as one line; each step logs
        // the text gathered so far.
        String str = new String();
        String line = null;
        try {
            if (reader != null) {
                while ((line = reader.readLine()) != null) {
                    str = str + line;
                    ThemeLog.debug("ThemeExtraJsonUtil", "str: " + str);
                }
            }
        } catch (IOException e) {
            ThemeLog.warnAlways("ThemeExtraJsonUtil", "parseJson IOException: e = "
                    + e.getMessage());
        } finally {
            // The input stream is closed whether reading finished or failed.
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                }
            }
        }
        try {
            // An empty str, from a missing or unreadable file, makes the constructor throw, which
            // the catch below absorbs.
            JSONObject jsonObject = new JSONObject(str);
            // The opt getters return 0 or an empty string for absent keys instead of throwing, so
            // a partial file still parses.
            extra.setThemeId(jsonObject.optInt("theme_id"));
            extra.setThemeItemId(jsonObject.optInt("theme_item_id"));
            extra.setThemeSize(jsonObject.optLong("theme_size"));
            extra.setFileMd5(jsonObject.optString("theme_file_md5"));
            extra.setPayTheme(jsonObject.optInt("theme_pay_type"));
            extra.setHasAuth(jsonObject.optInt("theme_has_auth"));

        } catch (JSONException e) {
            ThemeLog.warnAlways("ThemeExtraJsonUtil", "parseJson JSONException: e = "
                    + e.getMessage());
            e.printStackTrace();
        }
        ThemeLog.debug("ThemeExtraJsonUtil",
                "theme_id:" + extra.getThemeId() + ", themeItem_id:" + extra.getThemeItemId()
                        + ", theme_size:" + extra.getThemeSize() + ", theme_file_md5:"
                        + extra.getFileMd5());

        // Callers get a bean even after a JSON error, so zero ids can mean either "absent" or
        // "failed to read".
        return extra;
    }

    /**
     * fileId carries the file MD5 and is stored under theme_file_md5; pay type and auth flag are
     * not written here.
     */
    private static JSONObject createJsonObject(int themeid, int themeItemId, long fileSize,
            String fileId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("theme_id", themeid);
            jsonObject.put("theme_item_id", themeItemId);
            jsonObject.put("theme_size", fileSize);
            jsonObject.put("theme_file_md5", fileId);
        } catch (JSONException e) {
            ThemeLog.warnAlways("ThemeExtraJsonUtil", "createJsonObject JSONException: e = "
                    + e.getMessage());
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same four keys as createJsonObject plus theme_pay_type and theme_has_auth, read straight
     * from the bean.
     */
    private static JSONObject createPayThemeJsonObject(ThemeExtraInfoBean extra) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("theme_id", extra.getThemeId());
            jsonObject.put("theme_item_id", extra.getThemeItemId());
            jsonObject.put("theme_size", extra.getThemeSize());
            jsonObject.put("theme_file_md5", extra.getFileMd5());
            jsonObject.put("theme_pay_type", extra.getPayTheme());
            jsonObject.put("theme_has_auth", extra.getHasAuth());
        } catch (JSONException e) {
            ThemeLog.warnAlways("ThemeExtraJsonUtil", "createPayThemeJsonObject JSONException: e = "
                    + e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Writes only the four basic keys. ThemeImporter calls this after a free theme import to
     * create its id_info.extra.
     */
    public static void writeToFile(String path, ThemeExtraInfoBean extra) {
        if (TextUtils.isEmpty(path) || extra == null) {
            ThemeLog.infoAlways("ThemeExtraJsonUtil", "writeToFile path is null or extra is null");
            return;
        }
        ThemeLog.debug("ThemeExtraJsonUtil", "writeToFile path: " + path);
        JSONObject jsonObject = createJsonObject(extra.getThemeId(), extra.getThemeItemId(),
                extra.getThemeSize(), extra.getFileMd5());

        File file = new File(path);
        PrintStream print = null;
        try {
            // FileOutputStream truncates an existing file, so each call replaces the previous
            // contents.
            print = new PrintStream(new FileOutputStream(file));
            print.print(jsonObject.toString());
        } catch (FileNotFoundException e) {
            ThemeLog.warnAlways("ThemeExtraJsonUtil", "writeToFile FileNotFoundException: e = "
                    + e.getMessage());
        } finally {
            if (print != null) {
                print.close();
            }
        }
        ThemeLog.debug("ThemeExtraJsonUtil", "writeToFile path: " + path + ", extra: "
                + jsonObject.toString());
    }

    /**
     * Writes the six-key pay-theme form; an empty path or null bean is logged and ignored.
     */
    public static void writePayThemeExtraInfoToFile(String path, ThemeExtraInfoBean extra) {
        if (TextUtils.isEmpty(path) || extra == null) {
            ThemeLog.infoAlways("ThemeExtraJsonUtil",
                    " writePayThemeToFile path = null or extra is null");
            return;
        }
        ThemeLog.debug("ThemeExtraJsonUtil", "writePayThemeExtraInfoToFile path: " + path);
        JSONObject jsonObject = createPayThemeJsonObject(extra);
        ThemeLog.debug("ThemeExtraJsonUtil", "writePayThemeInfoToFile jsonObject "
                + jsonObject.toString());
        
        File file = new File(path);
        PrintStream print = null;
        try {
            print = new PrintStream(new FileOutputStream(file));
            print.print(jsonObject.toString());
        } catch (FileNotFoundException e) {
            ThemeLog.warnAlways("ThemeExtraJsonUtil",
                    "writePayThemeInfoToFile FileNotFoundException");
        } finally {
            if (print != null) {
                print.close();
            }
        }

    }

}
