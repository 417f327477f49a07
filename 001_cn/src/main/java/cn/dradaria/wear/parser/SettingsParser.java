/*
 * Copies server settings from a JSON object into the app's private "preference" SharedPreferences,
 * under keys that match the JSON field names. Integers go through saveInt and strings through
 * saveString. Both skip zero or empty values, so settings stored earlier survive a response that
 * lacks them. The parser yields no result object.
 */
package cn.dradaria.wear.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser extends BaseParser {

    /**
     * Zero counts as absent, because optInt returns 0 for a missing or non-numeric key. Such a
     * field leaves the stored value in place, which also means a real value of 0 cannot be saved.
     */
    private void saveInt(String key, int value) {
        if(value != 0) {
            SharedPreferences sp = AppContext.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
            // apply writes in the background, and each call opens its own editor, so the settings
            // are saved one key at a time, not as one batch.
            sp.edit().putInt(key, value).apply();
        }
    }

    private void saveString(String key, String value) {
        // Strings follow the same rule: a missing key gives an empty string from optString, and an
        // empty or null string is skipped.
        if(!TextUtils.isEmpty(value)) {
            SharedPreferences sp = AppContext.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
            sp.edit().putString(key, value).apply();
        }
    }

    @Override
    public Object getResult() {
        // The work of this parser is the preference writes, and callers get null.
        return null;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        if(data != null) {
            // Example: {"TimeOut":30,"CdnList":""} stores TimeOut as 30 and leaves CdnList and
            // every other key as it was.
            int timeOut = data.optInt("TimeOut");
            int flashScreenTime = data.optInt("FlashScreenTime");
            int adItemPageSize = data.optInt("AdItemPageSize");
            int topicSoftPageSize = data.optInt("TopicSoftPageSize");

            int softEvaluatingPageSize = data.optInt("SoftEvaluatingPageSize");
            int downloadThreadNumber = data.optInt("DownloadThreadNumber");
            int minUpdateNumber = data.optInt("MinUpdateNumber");
            int maxSearchPageNew = data.optInt("MaxSearchPageNew");
            int fixTopicSoftFetch = data.optInt("FixTopicSoftFetch");
            int fixTopicSoftSize = data.optInt("FixTopicSoftSize");

            String cdnList = data.optString("CdnList");
            String scannerList = data.optString("ScannerList");
            int timedRefresh = data.optInt("TimedRefresh");
            int adFlashScreenTime = data.optInt("AdFlashScreenTime");
            int reportCacheSize = data.optInt("ReportCacheSize");
            int silentDistribute = data.optInt("SilentDistribute");

            int abTest = data.optInt("AbTest");
            int adPositionSdkAccess = data.optInt("AdPositionSdkAccess");
            int scoreAccess = data.optInt("ScoreAccess");
            int miArrive = data.optInt("MiArrive");
            int identityType = data.optInt("IdentityType");

            // Readers elsewhere must use these exact key strings, which repeat the JSON field
            // names.
            saveInt("TimeOut", timeOut);
            saveInt("FlashScreenTime", flashScreenTime);
            saveInt("AdItemPageSize", adItemPageSize);
            saveInt("TopicSoftPageSize", topicSoftPageSize);

            saveInt("SoftEvaluatingPageSize", softEvaluatingPageSize);
            saveInt("DownloadThreadNumber", downloadThreadNumber);
            saveInt("MinUpdateNumber", minUpdateNumber);
            saveInt("MaxSearchPageNew", maxSearchPageNew);
            saveInt("FixTopicSoftFetch", fixTopicSoftFetch);
            saveInt("FixTopicSoftSize", fixTopicSoftSize);

            saveString("CdnList", cdnList);
            saveString("ScannerList", scannerList);
            saveInt("TimedRefresh", timedRefresh);
            saveInt("AdFlashScreenTime", adFlashScreenTime);
            saveInt("ReportCacheSize", reportCacheSize);
            saveInt("SilentDistribute", silentDistribute);

            saveInt("AbTest", abTest);
            saveInt("AdPositionSdkAccess", adPositionSdkAccess);
            saveInt("ScoreAccess", scoreAccess);
            saveInt("MiArrive", miArrive);
            saveInt("IdentityType", identityType);
        }
        return;
    }
}
