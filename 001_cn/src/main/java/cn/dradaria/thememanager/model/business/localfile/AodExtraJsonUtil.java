/*
 * Reads and writes a small JSON file of AOD style metadata, mapping it to and from an
 * AodStyleExtraInfoBean. parseAodExtraJson loads the whole file and copies seven keys into a new
 * bean. writeAodExtraFile builds a JSONObject from a bean through createAodExtraJson and
 * overwrites the file with it. Both directions use the same key constants, so a file written here
 * can be read back here.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.AodStyleExtraInfoBean;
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

public class AodExtraJsonUtil {

    private static final String TAG = "AodExtraJsonUtil";

    // Key name of aod extra info
    private static final String KEY_AOD_RES_ID = "res_id";
    private static final String KEY_AOD_VERSION_ID = "res_version_id";
    private static final String KEY_AOD_FILE_SIZE = "file_size";
    private static final String KEY_AOD_FILE_MD5 = "file_md5";
    private static final String KEY_AOD_HUE = "hue";
    private static final String KEY_AOD_STYLE = "aod_style";
    /**
     * The source MD5 value is stored under this key, whose text differs from the bean's field
     * name; reader and writer both depend on it, so renaming it makes files written earlier lose
     * that value on read.
     */
    private static final String KEY_AOD_SOURCE_MD5 = "source_flag";

    /**
     * Returns null only for an empty path. If the file is missing, unreadable or not valid JSON,
     * the failure is logged and a bean is still returned with whatever fields were set before the
     * failure, so a null check cannot detect a read error.
     */
    public static AodStyleExtraInfoBean parseAodExtraJson(String path) {
        if (TextUtils.isEmpty(path)) {
            ThemeLog.error(TAG, "parseJson  path is empty!");
            return null;
        }
        AodStyleExtraInfoBean aodExtraInfo = new AodStyleExtraInfoBean();
        ThemeLog.debug(TAG, "parseJson start");
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream,
                    "UTF-8"));
            String json = null;
            // Lines are appended without newline characters, so the parser receives one continuous
            // string.
            while ((json = bufferedReader.readLine()) != null) {
                stringBuilder.append(json);
            }
            ThemeLog.debug(TAG, "json: " + stringBuilder);

            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            // The opt getters do not throw for absent keys: missing ints and longs become 0 and
            // missing strings become an empty string, while a missing hue becomes NaN from
            // optDouble and stays NaN after the float cast.
            aodExtraInfo.setResId(jsonObject.optInt(KEY_AOD_RES_ID));
            aodExtraInfo.setResVersionId(jsonObject.optInt(KEY_AOD_VERSION_ID));
            aodExtraInfo.setFileSize(jsonObject.optLong(KEY_AOD_FILE_SIZE));
            aodExtraInfo.setFileMD5(jsonObject.optString(KEY_AOD_FILE_MD5));
            aodExtraInfo.setHue((float) jsonObject.optDouble(KEY_AOD_HUE));
            aodExtraInfo.setAodStyle(jsonObject.optInt(KEY_AOD_STYLE));
            aodExtraInfo.setSourceMD5(jsonObject.optString(KEY_AOD_SOURCE_MD5));
        } catch (FileNotFoundException e1) {
            ThemeLog.warnAlways(TAG, "parseJson FileNotFoundException: e1 = " + e1.getMessage());
        } catch (UnsupportedEncodingException e2) {
            ThemeLog.warnAlways(TAG, "parseJson UnsupportedEncodingException: e = " + e2.getMessage());
        } catch (IOException e3) {
            ThemeLog.warnAlways(TAG, "parseJson  IOException: e" + e3.getMessage());
        } catch (JSONException e4) {
            ThemeLog.warnAlways(TAG, "parseJson JSONException");
        }
        return aodExtraInfo;
    }

    /**
     * If a put throws, the keys added before it remain and the partial object is still returned.
     * For example, Android's JSONObject rejects a NaN hue, which leaves only res_id,
     * res_version_id, file_size and file_md5 in the result.
     */
    private static JSONObject createAodExtraJson(AodStyleExtraInfoBean aodExtra) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_AOD_RES_ID, aodExtra.getResId());
            object.put(KEY_AOD_VERSION_ID, aodExtra.getResVersionId());
            object.put(KEY_AOD_FILE_SIZE, aodExtra.getFileSize());
            object.put(KEY_AOD_FILE_MD5, aodExtra.getFileMD5());
            object.put(KEY_AOD_HUE, aodExtra.getHue());
            object.put(KEY_AOD_STYLE, aodExtra.getAodStyle());
            object.put(KEY_AOD_SOURCE_MD5, aodExtra.getSourceMD5());
        } catch (JSONException e) {
            ThemeLog.warnAlways(TAG, "createJsonObject JSONException: e = " + e.getMessage());
        }
        return object;
    }

    public static void writeAodExtraFile(String aodExtraPath, AodStyleExtraInfoBean extraInfo) {
        if (TextUtils.isEmpty(aodExtraPath) || extraInfo == null) {
            ThemeLog.error(TAG, "writeToFile path is null or extra is null");
            return;
        }
        ThemeLog.debug(TAG, "writeToFile  path: " + aodExtraPath);

        JSONObject dataJson = createAodExtraJson(extraInfo);

        File file = new File(aodExtraPath);
        PrintStream ps = null;

        try {
            // FileOutputStream without the append flag truncates an existing file, so each call
            // replaces the previous contents. PrintStream does not throw on write errors, so only
            // a failure to open the file reaches the catch.
            ps = new PrintStream(new FileOutputStream(file));
            ps.print(dataJson.toString());
        } catch (FileNotFoundException e) {
            ThemeLog.warnAlways(TAG, "writeToFile  FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        ThemeLog.debug(TAG, "writeToFile  path: " + aodExtraPath + ", extra: " + dataJson.toString());
    }
}
