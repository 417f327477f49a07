/*
 * Reads and writes the JSON extra file that goes with an always-on-display resource, held as an
 * AodExtraInfoBean. The keys are res_id, res_version_id, file_size, file_md5 and hue. Both
 * directions use the same keys. Parsing uses the opt getters, so a missing key gives a default
 * instead of ending the parse.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.AodExtraInfoBean;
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

public class DialExtraJsonUtil {
    /**
     * Returns null only for an empty path. Otherwise it always returns a bean, left at its
     * defaults when the file cannot be opened or read, or when its text is not valid JSON.
     */
    public static AodExtraInfoBean parseJsonFile(String path) {
        if (TextUtils.isEmpty(path)) {
            ThemeLog.infoAlways("DialExtraJsonUtil", "parseJson  path is empty!");
            return null;
        }
        AodExtraInfoBean bean = new AodExtraInfoBean();
        ThemeLog.debug("DialExtraJsonUtil", "parseJson start");
        StringBuilder result = new StringBuilder();
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            String strLine;
            // Lines are joined without separators before the text is parsed as JSON.
            while ((strLine = br.readLine()) != null) {
                result.append(strLine);
            }
            ThemeLog.debug("DialExtraJsonUtil", "json: " + result);
            JSONObject extraJson = new JSONObject(result.toString());
            // The opt defaults apply when a key is missing. For a file holding {"res_id":7}, resId
            // is 7, resVersionId 0, fileSize 0, fileMD5 "" and hue NaN.
            bean.setResId(extraJson.optInt("res_id"));
            bean.setResVersionId(extraJson.optInt("res_version_id"));
            bean.setFileSize(extraJson.optLong("file_size"));
            bean.setFileMD5(extraJson.optString("file_md5"));
            // optDouble returns NaN for a missing or non-numeric value, and the cast keeps it as
            // Float.NaN.
            bean.setHue((float) extraJson.optDouble("hue"));
        } catch (FileNotFoundException e) {
            ThemeLog.warnAlways("DialExtraJsonUtil", "parseJson FileNotFoundException: e1 = " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            ThemeLog.warnAlways("DialExtraJsonUtil", "parseJson UnsupportedEncodingException: e = " + e.getMessage());
        } catch (IOException e) {
            ThemeLog.warnAlways("DialExtraJsonUtil", "parseJson  IOException: e" + e.getMessage());
        } catch (JSONException e) {
            ThemeLog.warnAlways("DialExtraJsonUtil", "parseJson JSONException");
        }
        return bean;
    }

    /**
     * Puts the keys in order. A NaN or infinite hue makes put throw a JSONException, which is
     * caught, so the object keeps the four earlier keys and has no "hue". A null MD5 leaves out
     * "file_md5", because put with null removes the key.
     */
    private static JSONObject createJsonObject (AodExtraInfoBean bean) {
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("res_id", bean.getResId());
            extraJson.put("res_version_id", bean.getResVersionId());
            extraJson.put("file_size", bean.getFileSize());
            extraJson.put("file_md5", bean.getFileMD5());
            extraJson.put("hue", bean.getHue());
        } catch (JSONException e) {
            ThemeLog.warnAlways("DialExtraJsonUtil", "createJsonObject JSONException: e = " + e.getMessage());
        }
        return extraJson;
    }

    /**
     * Returns early for an empty path or a null bean. Otherwise it overwrites the file, since
     * FileOutputStream truncates it. Only a failure to open the file is reported.
     */
    public static void writeToFile (String path, AodExtraInfoBean bean) {
        if (TextUtils.isEmpty(path) || bean == null) {
            ThemeLog.infoAlways("DialExtraJsonUtil", "writeToFile path is null or extra is null");
            return;
        }
        ThemeLog.debug("DialExtraJsonUtil", "writeToFile  path: " + path);
        JSONObject extraJson = createJsonObject(bean);
        PrintStream ps = null;
        try {
            ps = new PrintStream(new FileOutputStream(new File(path)));
            ps.print(extraJson.toString());
        } catch (FileNotFoundException e) {
            ThemeLog.warnAlways("DialExtraJsonUtil", "writeToFile  FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        // Logs the JSON text even when opening the file failed.
        ThemeLog.debug("DialExtraJsonUtil", "writeToFile  path: " + path + ", extra: " + extraJson.toString());
    }
}
